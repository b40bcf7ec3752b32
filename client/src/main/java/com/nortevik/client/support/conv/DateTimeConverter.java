package com.nortevik.client.support.conv;

import com.nortevik.client.support.conv.ConversionResult.TypeConversionState;

import java.sql.Timestamp;

/**
 * Conversions of date/time values.
 */
public final class DateTimeConverter
{
    private DateTimeConverter()
    {
    }

    /**
     * Fits a timestamp to a number of fraction-of-second digits, cutting the extra digits (state
     * FRAC_TRUNCATION_ROUNDED_DOWN).
     *
     * @param value the timestamp.
     * @param result receives the conversion state.
     * @param precision the number of fraction digits kept (0-9; other values keep all).
     * @return the fitted timestamp.
     */
    public static Timestamp toTimestamp(Timestamp value, ConversionResult result, int precision)
    {
        if (null == value || precision < 0 || precision >= 9)
        {
            return value;
        }
        int unit = (int)Math.pow(10, 9 - precision);
        int nanos = value.getNanos();
        if (0 == nanos % unit)
        {
            return value;
        }
        Timestamp fitted = new Timestamp(value.getTime());
        fitted.setNanos(nanos - nanos % unit);
        result.setState(TypeConversionState.FRAC_TRUNCATION_ROUNDED_DOWN);
        return fitted;
    }
}
