package com.nortevik.client.dsi.core.utilities.future;

import com.nortevik.client.dsi.exceptions.ConversionFailed;

import java.sql.Timestamp;

/**
 * Conversions between JDBC values that need more than a cast or a standard library call.
 */
public final class NonTrivialJDBCConversions
{
    private NonTrivialJDBCConversions()
    {
    }

    /**
     * Converts a timestamp text: "yyyy-[m]m-[d]d[ |T]hh:mm:ss[.f...]", or a date alone (midnight of that day).
     *
     * @param value the text of the timestamp.
     * @return the timestamp.
     * @throws ConversionFailed if the text is not a timestamp.
     */
    public static Timestamp stringToTimestamp(String value) throws ConversionFailed
    {
        String text = value.trim();
        int separator = text.indexOf('T');
        if (0 < separator)
        {
            text = text.substring(0, separator) + ' ' + text.substring(separator + 1);
        }
        else if (0 > text.indexOf(' '))
        {
            text = text + " 00:00:00";
        }
        try
        {
            return Timestamp.valueOf(text);
        }
        catch (IllegalArgumentException e)
        {
            throw new ConversionFailed(e);
        }
    }
}
