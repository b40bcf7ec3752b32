package com.nortevik.client.support.exceptions;

/**
 * Static helpers for exceptions and message texts.
 */
public final class ExceptionUtilities
{
    private ExceptionUtilities()
    {
    }

    /**
     * @param clazz a class.
     * @return the name of the package of the class, e.g. used as prefix of a message bundle base name.
     */
    public static String getPackageName(Class<?> clazz)
    {
        String name = clazz.getName();
        int dot = name.lastIndexOf('.');
        return (-1 == dot) ? "" : name.substring(0, dot);
    }

    /**
     * Reads the native error code of a message text: the number between its first '(' and ')'.
     *
     * @param message a loaded message text, may be null.
     * @return the code, or 0 when the text carries none.
     */
    public static int parseNativeErrorCode(String message)
    {
        if (null != message)
        {
            int begin = message.indexOf('(');
            int end = message.indexOf(')');
            if (-1 != begin && begin < end)
            {
                try
                {
                    return Integer.parseInt(message.substring(begin + 1, end).trim());
                }
                catch (NumberFormatException e)
                {
                    // Not a number: no code.
                }
            }
        }
        return 0;
    }
}
