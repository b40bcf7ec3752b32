package com.nortevik.client.hivecommon.exceptions;

import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

/**
 * Static helpers for the exceptions of the Hive component.
 */
public final class HiveJDBCExceptionUtils
{
    private HiveJDBCExceptionUtils()
    {
    }

    /**
     * Logs an exception, with its stack trace, as an error.
     *
     * @param e the exception.
     * @param logger the logger, may be null.
     */
    public static void logException(Exception e, ILogger logger)
    {
        LogUtilities.logError(e, logger);
    }
}
