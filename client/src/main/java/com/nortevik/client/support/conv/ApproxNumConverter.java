/*
 * Converts double values to tinyint, smallint, integer, bigint, decimal, float and character
 * forms, reporting problems through a caller-supplied ConversionResult instead of throwing. The
 * integral targets up to integer share toIntegral, which rejects NaN through isValid, checks
 * bounds through inRange, then flags a dropped fraction through setFractionState. toBigInt and
 * toBigDecimal run the same NaN and infinity checks before building a BigDecimal. Each check
 * overwrites the result's state, so the last one set is what the caller sees.
 */
package com.nortevik.client.support.conv;

import com.nortevik.client.support.conv.ConversionResult.TypeConversionState;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Conversions of approximate numbers (double) to the other SQL types. Fractions are cut toward zero (with a
 * FRAC_TRUNCATION state); values out of the target's range give a NUMERIC_OUT_OF_RANGE state and 0 / null.
 */
public final class ApproxNumConverter
{
    /**
     * 2^64 - 1, the upper bound of an unsigned bigint.
     */
    private static final BigInteger MAX_UBIGINT = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    private ApproxNumConverter()
    {
    }

    public static short toTinyInt(double value, boolean signed, ConversionResult result)
    {
        // Returned as short because the unsigned range 0 to 255 does not fit in a byte.
        return (short)toIntegral(value, signed ? Byte.MIN_VALUE : 0, signed ? Byte.MAX_VALUE : 255, result);
    }

    public static int toSmallInt(double value, boolean signed, ConversionResult result)
    {
        return (int)toIntegral(value, signed ? Short.MIN_VALUE : 0, signed ? Short.MAX_VALUE : 65535, result);
    }

    public static long toInteger(double value, boolean signed, ConversionResult result)
    {
        return toIntegral(value, signed ? Integer.MIN_VALUE : 0, signed ? Integer.MAX_VALUE : 4294967295L, result);
    }

    public static BigInteger toBigInt(double value, boolean signed, ConversionResult result)
    {
        // Infinities must be caught here, because new BigDecimal(double) throws
        // NumberFormatException for them and for NaN.
        if (!isValid(value, result)
            || !inRange(Double.NEGATIVE_INFINITY == value, Double.POSITIVE_INFINITY == value, result))
        {
            return null;
        }
        // toBigInteger truncates toward zero, so -3.7 becomes -3 and setFractionState then records
        // FRAC_TRUNCATION_ROUNDED_UP.
        BigInteger v = new BigDecimal(value).toBigInteger();
        BigInteger min = signed ? BigInteger.valueOf(Long.MIN_VALUE) : BigInteger.ZERO;
        BigInteger max = signed ? BigInteger.valueOf(Long.MAX_VALUE) : MAX_UBIGINT;
        if (!inRange(v.compareTo(min) < 0, v.compareTo(max) > 0, result))
        {
            return null;
        }
        setFractionState(value, result);
        return v;
    }

    public static BigDecimal toBigDecimal(double value, int precision, int scale, ConversionResult result)
    {
        if (!isValid(value, result)
            || !inRange(Double.NEGATIVE_INFINITY == value, Double.POSITIVE_INFINITY == value, result))
        {
            return null;
        }
        // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its long
        // exact binary expansion.
        return ExactNumConverter.setPrecScale(BigDecimal.valueOf(value), precision, scale, result);
    }

    public static float toFloat(double value, ConversionResult result)
    {
        // Infinities and NaN pass through the cast unchanged; a finite value beyond
        // Float.MAX_VALUE would turn into infinity, so it is reported out of range and 0 is
        // returned.
        if (!Double.isInfinite(value) && Math.abs(value) > Float.MAX_VALUE)
        {
            inRange(value < 0, value > 0, result);
            return 0f;
        }
        return (float)value;
    }

    /**
     * @param length the maximum number of characters.
     * @return the text of the value; its fraction is cut (STRING_RIGHT_TRUNCATION) when it is too long, and
     *         null (NUMERIC_OUT_OF_RANGE) when its integer part does not fit.
     */
    public static String toChar(double value, long length, ConversionResult result)
    {
        // A whole value below 1e15 prints without ".0", e.g. 42.0 as "42"; other values use
        // Double.toString, which may give E notation.
        String s = (value == Math.rint(value) && Math.abs(value) < 1e15) ? Long.toString((long)value) : Double.toString(value);
        if (s.length() <= length)
        {
            return s;
        }
        int dot = s.indexOf('.');
        // Only plain decimal text whose integer part fits may be cut, e.g. "3.14159" with length 4
        // gives "3.14".
        if (-1 != dot && dot <= length && -1 == s.indexOf('E'))
        {
            result.setState(TypeConversionState.STRING_RIGHT_TRUNCATION);
            return s.substring(0, (int)length);
        }
        // The value's sign picks TOO_SMALL or TOO_LARGE; zero counts as too large.
        inRange(value < 0, value >= 0, result);
        return null;
    }

    private static long toIntegral(double value, long min, long max, ConversionResult result)
    {
        // Bounds are widened by one because the cast drops the fraction: for signed tinyint 127.9
        // passes and becomes 127, while 128.0 fails.
        if (!isValid(value, result) || !inRange(value <= min - 1.0, value >= max + 1.0, result))
        {
            return 0;
        }
        setFractionState(value, result);
        return (long)value;
    }

    private static boolean isValid(double value, ConversionResult result)
    {
        if (Double.isNaN(value))
        {
            result.setState(TypeConversionState.INVALID_DATA);
            return false;
        }
        return true;
    }

    private static boolean inRange(boolean tooSmall, boolean tooLarge, ConversionResult result)
    {
        if (tooSmall || tooLarge)
        {
            result.setState(tooSmall
                ? TypeConversionState.NUMERIC_OUT_OF_RANGE_TOO_SMALL
                : TypeConversionState.NUMERIC_OUT_OF_RANGE_TOO_LARGE);
            return false;
        }
        return true;
    }

    private static void setFractionState(double value, ConversionResult result)
    {
        // value % 1 keeps the sign, e.g. -2.5 % 1 is -0.5; truncation moves toward zero, so
        // positive values are rounded down and negative ones up.
        if (0 != value % 1)
        {
            result.setState((0 < value)
                ? TypeConversionState.FRAC_TRUNCATION_ROUNDED_DOWN
                : TypeConversionState.FRAC_TRUNCATION_ROUNDED_UP);
        }
    }
}
