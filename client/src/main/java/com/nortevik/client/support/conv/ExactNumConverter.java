package com.nortevik.client.support.conv;

import com.nortevik.client.support.conv.ConversionResult.TypeConversionState;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Conversions of exact numbers (BigDecimal).
 */
public final class ExactNumConverter
{
    private ExactNumConverter()
    {
    }

    /**
     * Fits a value to a precision and scale. Extra fraction digits are cut toward zero (state
     * FRAC_TRUNCATION_ROUNDED_DOWN / _UP for positive / negative values); too many integer digits give
     * NUMERIC_OUT_OF_RANGE_TOO_LARGE / _SMALL and a null result.
     *
     * @param value the value.
     * @param precision the total number of digits allowed.
     * @param scale the number of fraction digits.
     * @param result receives the conversion state.
     * @return the fitted value, or null when it does not fit.
     */
    public static BigDecimal setPrecScale(BigDecimal value, int precision, int scale, ConversionResult result)
    {
        BigDecimal scaled = value.setScale(scale, RoundingMode.DOWN);
        if (0 != scaled.compareTo(value))
        {
            result.setState((0 < value.signum())
                ? TypeConversionState.FRAC_TRUNCATION_ROUNDED_DOWN
                : TypeConversionState.FRAC_TRUNCATION_ROUNDED_UP);
        }
        if (scaled.precision() - scaled.scale() > precision - scale && 0 != scaled.signum())
        {
            result.setState((0 < value.signum())
                ? TypeConversionState.NUMERIC_OUT_OF_RANGE_TOO_LARGE
                : TypeConversionState.NUMERIC_OUT_OF_RANGE_TOO_SMALL);
            return null;
        }
        return scaled;
    }
}
