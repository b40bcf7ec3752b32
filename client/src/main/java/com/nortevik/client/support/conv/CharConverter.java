package com.nortevik.client.support.conv;

import com.nortevik.client.support.conv.ConversionResult.TypeConversionState;

/**
 * Conversions of character data to other SQL types.
 */
public final class CharConverter
{
    private CharConverter()
    {
    }

    /**
     * Parses a whole number (surrounding blanks allowed).
     *
     * @param value the text.
     * @param result receives INVALID_CHAR_VAL_FOR_CAST for a text that is not a whole number, or
     *        NUMERIC_OUT_OF_RANGE_TOO_LARGE / _SMALL for one outside the long range.
     * @param unsigned true when a negative number is out of range.
     * @return the number, 0 on failure.
     */
    public static long toInteger(String value, ConversionResult result, boolean unsigned)
    {
        String v = (null == value) ? "" : value.trim();
        if (!v.matches("[+-]?\\d+"))
        {
            result.setState(TypeConversionState.INVALID_CHAR_VAL_FOR_CAST);
            return 0;
        }
        try
        {
            long n = Long.parseLong(v);
            if (unsigned && n < 0)
            {
                result.setState(TypeConversionState.NUMERIC_OUT_OF_RANGE_TOO_SMALL);
                return 0;
            }
            return n;
        }
        catch (NumberFormatException e)
        {
            result.setState(v.startsWith("-")
                ? TypeConversionState.NUMERIC_OUT_OF_RANGE_TOO_SMALL
                : TypeConversionState.NUMERIC_OUT_OF_RANGE_TOO_LARGE);
            return 0;
        }
    }
}
