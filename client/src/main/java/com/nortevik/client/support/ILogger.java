package com.nortevik.client.support;

import java.util.Locale;

/**
 * A log the driver writes to (implemented by dsi.core.impl.DSILogger). Callers go through {@link LogUtilities},
 * which checks {@link #getLogLevel()} and finds the calling class and method. Each log method takes the class
 * and method the entry comes from, the message, and an optional detail (e.g. a stack trace; may be null).
 */
public interface ILogger
{
    /**
     * @return the level up to which entries are written (OFF writes nothing).
     */
    LogLevel getLogLevel();

    /**
     * @param locale the locale of the log's messages.
     */
    void setLocale(Locale locale);

    void logTrace(String className, String methodName, String message, String detail);

    void logDebug(String className, String methodName, String message, String detail);

    void logInfo(String className, String methodName, String message, String detail);

    void logWarning(String className, String methodName, String message, String detail);

    void logError(String className, String methodName, String message, String detail);
}
