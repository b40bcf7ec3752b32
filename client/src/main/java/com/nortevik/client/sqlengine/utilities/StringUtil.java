package com.nortevik.client.sqlengine.utilities;

/**
 * String helpers of the SQL engine.
 */
public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * @param value a character value
     * @return the value without its trailing spaces, the padding that SQL ignores when it compares characters
     */
    public static String rightTrim(String value)
    {
        int end = value.length();
        while ((0 < end) && (' ' == value.charAt(end - 1)))
        {
            end--;
        }
        return value.substring(0, end);
    }
}
