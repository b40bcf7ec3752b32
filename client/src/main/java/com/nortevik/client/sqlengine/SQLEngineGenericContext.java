package com.nortevik.client.sqlengine;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.support.IMessageSource;

/**
 * Process-wide context of the SQL engine: the message source its errors and warnings are loaded with, which the
 * driver sets when it loads, and which gets the SQL engine's messages (component 7) registered.
 */
public final class SQLEngineGenericContext
{
    /**
     * The base name of the SQL engine's message bundle.
     */
    private static final String MESSAGES = "com.nortevik.client.sqlengine.messages";

    private static volatile IMessageSource s_defaultMsgSource;

    private SQLEngineGenericContext()
    {
    }

    /**
     * @param msgSource the driver's message source.
     */
    public static void setDefaultMsgSource(IMessageSource msgSource)
    {
        msgSource.registerMessages(MESSAGES, SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID, "SQLEngine");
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
