package com.nortevik.client.sqlengine;

import com.nortevik.client.support.IMessageSource;

/**
 * Process-wide context of the SQL engine: the message source its errors and warnings are loaded with, which the
 * driver sets when it loads.
 */
public final class SQLEngineGenericContext
{
    private static volatile IMessageSource s_defaultMsgSource;

    private SQLEngineGenericContext()
    {
    }

    /**
     * @param msgSource the driver's message source.
     */
    public static void setDefaultMsgSource(IMessageSource msgSource)
    {
        s_defaultMsgSource = msgSource;
    }

    /**
     * @return the message source set by the driver, or null before the driver loaded.
     */
    public static IMessageSource getDefaultMsgSource()
    {
        return s_defaultMsgSource;
    }
}
