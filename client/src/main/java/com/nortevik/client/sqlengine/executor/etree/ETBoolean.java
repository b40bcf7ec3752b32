package com.nortevik.client.sqlengine.executor.etree;

/**
 * The three values of a SQL boolean expression.
 */
public enum ETBoolean
{
    SQL_BOOLEAN_TRUE,
    SQL_BOOLEAN_FALSE,
    SQL_BOOLEAN_UNKNOWN;

    /**
     * @return TRUE or FALSE
     */
    public static ETBoolean fromBoolean(boolean value)
    {
        return value ? SQL_BOOLEAN_TRUE : SQL_BOOLEAN_FALSE;
    }
}
