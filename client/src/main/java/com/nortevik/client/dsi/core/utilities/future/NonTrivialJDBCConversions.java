package com.nortevik.client.dsi.core.utilities.future;

import com.nortevik.client.dsi.dataengine.utilities.DSIMonthSpan;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.dsi.utilities.StringConverter;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.conv.ApproxNumConverter;
import com.nortevik.client.support.conv.ConversionResult;
import com.nortevik.client.support.conv.ConversionResult.TypeConversionState;
import com.nortevik.client.support.conv.ExactNumConverter;
import com.nortevik.client.utilities.conversion.TypeConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions between JDBC values that need more than a cast or a standard library call. Numeric conversions
 * report truncation and overflow to a {@link ConversionListener}, through the SQL engine's converters where
 * they have one.
 */
public final class NonTrivialJDBCConversions
{
    private static final int SQL_INTERVAL_MONTH = 102;

    private static final int SQL_INTERVAL_YEAR_TO_MONTH = 107;

    /** A year-month interval text: [sign]leading field[-months]. */
    private static final Pattern s_monthSpan = Pattern.compile("([+-]?)(\\d+)(?:-(\\d+))?");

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

    /** @return the bytes as upper-case hexadecimal digits, two a byte. */
    public static String bytesToHex(byte[] value)
    {
        return HexFormat.of().withUpperCase().formatHex(value);
    }

    /**
     * Fits a value to a DECIMAL type: extra fraction digits are cut (FRACTIONAL_TRUNCATION), too many integer
     * digits are an OVERFLOW (and give null).
     */
    public static BigDecimal checkPrecisionAndLimitScale(BigDecimal value, int precision, int scale,
        ConversionListener listener)
    {
        return ExactNumConverter.setPrecScale(value, precision, scale, listener);
    }

    /** @return the date as yyyy-mm-dd, its day read in the calendar's time zone. */
    public static String dateToString(Date value, Calendar calendar)
    {
        Calendar day = (Calendar)calendar.clone();
        day.setTime(value);
        return String.format("%04d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
            day.get(Calendar.DAY_OF_MONTH));
    }

    /** @return the timestamp of the date's first instant (the date is midnight in the calendar's time zone). */
    public static Timestamp dateToTimestamp(Date value, Calendar calendar)
    {
        return new Timestamp(value.getTime());
    }

    /** @return the date of the timestamp's day in the calendar's time zone; null for null. */
    public static Date timestampToDate(Timestamp value, Calendar calendar)
    {
        if (null == value)
        {
            return null;
        }
        Calendar day = (Calendar)calendar.clone();
        day.setTimeInMillis(value.getTime());
        for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
        {
            day.set(field, 0);
        }
        return new Date(day.getTimeInMillis());
    }

    /**
     * @param value "true", "false" or a number (0 is false), as the driver converts text to BOOLEAN.
     * @throws ConversionFailed if the text is none of these.
     */
    public static boolean stringToBoolean(String value) throws ConversionFailed
    {
        try
        {
            return (Boolean)TypeConverter.convert(value, Types.BOOLEAN, null);
        }
        catch (IncorrectTypeException e)
        {
            throw new ConversionFailed(e);
        }
    }

    /**
     * @param value a date as yyyy-[m]m-[d]d, meant in the calendar's time zone.
     * @throws ConversionFailed if the text is not a date.
     */
    public static Date stringToDate(String value, Calendar calendar) throws ConversionFailed
    {
        try
        {
            return StringConverter.parseDate(value, calendar);
        }
        catch (IllegalArgumentException e)
        {
            throw new ConversionFailed(e);
        }
    }

    /**
     * @return the year-month interval, fitted to sqlType, as text: [-]years, [-]months or [-]years-months.
     */
    public static String monthSpanToString(DSIMonthSpan value, int sqlType, IntervalConverter converter,
        int leadingFieldPrecision)
    {
        DSIMonthSpan span = converter.normalize(value, sqlType, leadingFieldPrecision, null, new ConversionListener());
        String sign = span.isNegative() ? "-" : "";
        switch (sqlType)
        {
            case SQL_INTERVAL_MONTH:
                return sign + span.getMonths();
            case SQL_INTERVAL_YEAR_TO_MONTH:
                return sign + span.getYears() + "-" + span.getMonths();
            default:
                return sign + span.getYears();
        }
    }

    /**
     * Parses a year-month interval text ([sign]years-months, or the leading field alone) and fits it to sqlType.
     *
     * @throws ConversionFailed if the text is not such an interval.
     */
    public static DSIMonthSpan stringToMonthSpan(String value, int sqlType, IntervalConverter converter,
        int leadingFieldPrecision, IWarningListener warningListener, ConversionListener listener)
        throws ConversionFailed
    {
        Matcher m = s_monthSpan.matcher(value.trim());
        try
        {
            if (!m.matches() || (null != m.group(3) && 12 <= Long.parseLong(m.group(3))))
            {
                throw new ConversionFailed();
            }
            long leading = Long.parseLong(m.group(2));
            DSIMonthSpan span = (null != m.group(3))
                ? new DSIMonthSpan(leading, Long.parseLong(m.group(3)), "-".equals(m.group(1)))
                : (SQL_INTERVAL_MONTH == sqlType) ? new DSIMonthSpan(0, leading, "-".equals(m.group(1)))
                    : new DSIMonthSpan(leading, 0, "-".equals(m.group(1)));
            return converter.normalize(span, sqlType, leadingFieldPrecision, warningListener, listener);
        }
        catch (NumberFormatException e)
        {
            throw new ConversionFailed(e);
        }
    }

    /** Conversions of DECIMAL values to the integer types: the fraction is cut, values out of range overflow (0). */
    public static final class DecimalConverter
    {
        private DecimalConverter()
        {
        }

        public static byte toByte(BigDecimal value, ConversionListener listener)
        {
            return (byte)toIntegral(value, Byte.MIN_VALUE, Byte.MAX_VALUE, listener);
        }

        public static short toShort(BigDecimal value, ConversionListener listener)
        {
            return (short)toIntegral(value, Short.MIN_VALUE, Short.MAX_VALUE, listener);
        }

        public static int toInt(BigDecimal value, ConversionListener listener)
        {
            return (int)toIntegral(value, Integer.MIN_VALUE, Integer.MAX_VALUE, listener);
        }

        public static long toLong(BigDecimal value, ConversionListener listener)
        {
            return toIntegral(value, Long.MIN_VALUE, Long.MAX_VALUE, listener);
        }

        private static long toIntegral(BigDecimal value, long min, long max, ConversionResult result)
        {
            BigDecimal whole = value.setScale(0, RoundingMode.DOWN);
            if (0 > whole.compareTo(BigDecimal.valueOf(min)) || 0 < whole.compareTo(BigDecimal.valueOf(max)))
            {
                result.setState((0 > whole.signum()) ? TypeConversionState.NUMERIC_OUT_OF_RANGE_TOO_SMALL
                    : TypeConversionState.NUMERIC_OUT_OF_RANGE_TOO_LARGE);
                return 0;
            }
            if (0 != whole.compareTo(value))
            {
                result.setState((0 < value.signum()) ? TypeConversionState.FRAC_TRUNCATION_ROUNDED_DOWN
                    : TypeConversionState.FRAC_TRUNCATION_ROUNDED_UP);
            }
            return whole.longValue();
        }
    }

    /**
     * Conversions of DOUBLE and REAL values to the integer types (the SQL engine's): the fraction is cut, values
     * out of range (and NaN) overflow (0).
     */
    public static final class DoubleConverter
    {
        private DoubleConverter()
        {
        }

        public static byte toByte(double value, ConversionListener listener)
        {
            return (byte)ApproxNumConverter.toTinyInt(value, true, listener);
        }

        public static short toShort(double value, ConversionListener listener)
        {
            return (short)ApproxNumConverter.toSmallInt(value, true, listener);
        }

        public static int toInt(double value, ConversionListener listener)
        {
            return (int)ApproxNumConverter.toInteger(value, true, listener);
        }

        public static long toLong(double value, ConversionListener listener)
        {
            BigInteger result = ApproxNumConverter.toBigInt(value, true, listener);
            return (null == result) ? 0 : result.longValue();
        }
    }

    /**
     * Reads a byte stream as the characters of its hexadecimal digits, two a byte.
     */
    public static final class HexStringReader extends Reader
    {
        private final InputStream m_stream;

        private final String m_digits;

        /** The low digit of the last byte read, when it is still to be read; else -1. */
        private int m_pending = -1;

        /**
         * @param stream    the bytes.
         * @param upperCase whether the digits A to F are upper case.
         */
        public HexStringReader(InputStream stream, boolean upperCase)
        {
            m_stream = stream;
            m_digits = upperCase ? "0123456789ABCDEF" : "0123456789abcdef";
        }

        @Override
        public int read(char[] buffer, int offset, int length) throws IOException
        {
            int count = 0;
            while (count < length)
            {
                if (-1 == m_pending)
                {
                    int b = m_stream.read();
                    if (-1 == b)
                    {
                        break;
                    }
                    buffer[offset + count++] = m_digits.charAt(b >> 4);
                    m_pending = m_digits.charAt(b & 0xF);
                }
                else
                {
                    buffer[offset + count++] = (char)m_pending;
                    m_pending = -1;
                }
            }
            return (0 == count && 0 < length) ? -1 : count;
        }

        @Override
        public void close() throws IOException
        {
            m_stream.close();
        }
    }
}
