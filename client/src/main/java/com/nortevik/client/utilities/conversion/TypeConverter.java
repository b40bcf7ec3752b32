package com.nortevik.client.utilities.conversion;

import com.nortevik.client.dsi.dataengine.impl.DSISimpleArray;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCArray;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.core.JsonProcessingException;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.ObjectMapper;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;

/**
 * Converts values between SQL types for the JDBC layer: the values of result set getters, of bound
 * parameters and of updated columns. A value of a SQL type has the Java form {@link DataWrapper}
 * documents: String for character types, Boolean, Long for integer types, Float for REAL, Double for
 * FLOAT and DOUBLE, BigDecimal for DECIMAL and NUMERIC, java.sql Date, Time and Timestamp, byte[] for
 * binary types and IArray for ARRAY.
 */
public final class TypeConverter {
    private static final ObjectMapper s_json = new ObjectMapper();

    private TypeConverter() {
    }

    /**
     * @param x A Java value an application passed (setObject, updateObject).
     * @return The SQL type of the value's class; Types.OTHER for classes without one.
     */
    public static int getSqlType(Object x) {
        if (x instanceof String || x instanceof Character) {
            return Types.VARCHAR;
        } else if (x instanceof Boolean) {
            return Types.BOOLEAN;
        } else if (x instanceof Byte) {
            return Types.TINYINT;
        } else if (x instanceof Short) {
            return Types.SMALLINT;
        } else if (x instanceof Integer) {
            return Types.INTEGER;
        } else if (x instanceof Long || x instanceof BigInteger) {
            return Types.BIGINT;
        } else if (x instanceof Float) {
            return Types.REAL;
        } else if (x instanceof Double) {
            return Types.DOUBLE;
        } else if (x instanceof BigDecimal) {
            return Types.DECIMAL;
        } else if (x instanceof Date || x instanceof LocalDate) {
            return Types.DATE;
        } else if (x instanceof Time || x instanceof LocalTime) {
            return Types.TIME;
        } else if (x instanceof java.util.Date || x instanceof LocalDateTime) {
            return Types.TIMESTAMP;
        } else if (x instanceof byte[]) {
            return Types.VARBINARY;
        } else if (x instanceof IArray || x instanceof IJDBCArray) {
            return Types.ARRAY;
        }
        return Types.OTHER;
    }

    /**
     * @return The class name of the values getObject returns for a column or parameter of sqlType.
     */
    public static String getJavaClassName(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.class.getName();
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.REAL:
                return Float.class.getName();
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.DECIMAL:
            case Types.NUMERIC:
                return BigDecimal.class.getName();
            case Types.DATE:
                return Date.class.getName();
            case Types.TIME:
                return Time.class.getName();
            case Types.TIMESTAMP:
                return Timestamp.class.getName();
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return byte[].class.getName();
            case Types.ARRAY:
                return java.sql.Array.class.getName();
            default:
                return TypeUtilities.isCharacterType(sqlType) ? String.class.getName() : Object.class.getName();
        }
    }

    /**
     * @param source          The wrapper holding x as its SQL type.
     * @param x               The value.
     * @param targetSqlType   The java.sql.Types code to convert to.
     * @param warningListener Receives a fractional truncation warning; may be null.
     * @return A new wrapper holding the value as targetSqlType.
     * @throws IncorrectTypeException When the value cannot be converted (or does not fit).
     */
    public static DataWrapper toType(DataWrapper source, Object x, int targetSqlType, IWarningListener warningListener)
        throws IncorrectTypeException {
        DataWrapper result = new DataWrapper();
        result.setData(targetSqlType, convert(x, targetSqlType, warningListener));
        return result;
    }

    /**
     * @return A new wrapper holding source's value as the target type.
     * @throws IncorrectTypeException When the value cannot be converted (or does not fit).
     */
    public static DataWrapper toType(DataWrapper source, TypeMetadata target, IWarningListener warningListener)
        throws IncorrectTypeException {
        return toType(source, source.getObject(), target.getType(), warningListener);
    }

    /**
     * @param value           A value in the Java form of any SQL type (or of java.time); null for NULL.
     * @param targetSqlType   The java.sql.Types code to convert to.
     * @param warningListener Receives a fractional truncation warning; may be null.
     * @return The value in the Java form of targetSqlType (unchanged for other types); null for NULL.
     * @throws IncorrectTypeException When the value cannot be converted (or does not fit).
     */
    public static Object convert(Object value, int targetSqlType, IWarningListener warningListener)
        throws IncorrectTypeException {
        if (null == value) {
            return null;
        }
        try {
            switch (targetSqlType) {
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.LONGNVARCHAR:
                    return toString(value);
                case Types.BIT:
                case Types.BOOLEAN:
                    return toBoolean(value);
                case Types.TINYINT:
                    return toIntegral(value, Byte.MIN_VALUE, Byte.MAX_VALUE, warningListener);
                case Types.SMALLINT:
                    return toIntegral(value, Short.MIN_VALUE, Short.MAX_VALUE, warningListener);
                case Types.INTEGER:
                    return toIntegral(value, Integer.MIN_VALUE, Integer.MAX_VALUE, warningListener);
                case Types.BIGINT:
                    return toIntegral(value, Long.MIN_VALUE, Long.MAX_VALUE, warningListener);
                case Types.REAL:
                    return (value instanceof Float) ? value : Float.valueOf((float) toDouble(value));
                case Types.FLOAT:
                case Types.DOUBLE:
                    return toDouble(value);
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return toBigDecimal(value);
                case Types.DATE:
                    return toDate(value);
                case Types.TIME:
                    return toTime(value);
                case Types.TIMESTAMP:
                    return toTimestamp(value);
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                    return toBytes(value);
                case Types.ARRAY:
                    return toArray(value);
                case Types.NULL:
                    return null;
                default:
                    // Types without a Java form of their own (OTHER, JAVA_OBJECT, ...) keep the value.
                    return value;
            }
        } catch (IllegalArgumentException | ArithmeticException e) {
            // Unparsable text (NumberFormatException included), NaN or infinity to an exact type.
            IncorrectTypeException error = new IncorrectTypeException();
            error.initCause(e);
            throw error;
        }
    }

    /**
     * @return The instant whose wall-clock fields in calendar's time zone are value's fields in the
     *         default time zone (getDate/getTime/getTimestamp with a Calendar).
     */
    private static long toCalendarMillis(java.util.Date value, Calendar calendar) {
        Calendar local = Calendar.getInstance();
        local.setTime(value);
        Calendar target = (Calendar) calendar.clone();
        target.clear();
        for (int field : new int[] {Calendar.ERA, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            target.set(field, local.get(field));
        }
        return target.getTimeInMillis();
    }

    /** @return value read in calendar's time zone (unchanged when either is null). */
    public static Date inCalendar(Date value, Calendar calendar) {
        return (null == value || null == calendar) ? value : new Date(toCalendarMillis(value, calendar));
    }

    /** @return value read in calendar's time zone (unchanged when either is null). */
    public static Time inCalendar(Time value, Calendar calendar) {
        return (null == value || null == calendar) ? value : new Time(toCalendarMillis(value, calendar));
    }

    /** @return value read in calendar's time zone, nanoseconds kept (unchanged when either is null). */
    public static Timestamp inCalendar(Timestamp value, Calendar calendar) {
        if (null == value || null == calendar) {
            return value;
        }
        Timestamp result = new Timestamp(toCalendarMillis(value, calendar));
        result.setNanos(value.getNanos());
        return result;
    }

    private static String toString(Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        } else if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        } else if (value instanceof IArray) {
            return ((IArray) value).getStringRepresentation();
        }
        return value.toString();
    }

    private static Boolean toBoolean(Object value) throws IncorrectTypeException {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return Boolean.TRUE;
            } else if ("false".equalsIgnoreCase(text)) {
                return Boolean.FALSE;
            }
        }
        return 0 != toBigDecimal(value).signum();
    }

    private static Long toIntegral(Object value, long min, long max, IWarningListener warningListener)
        throws IncorrectTypeException {
        long result;
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            result = ((Number) value).longValue();
        } else {
            BigDecimal number = toBigDecimal(value);
            BigInteger whole = number.toBigInteger();
            if (whole.bitLength() > 63) {
                throw new IncorrectTypeException();
            }
            if (0 != number.compareTo(new BigDecimal(whole)) && null != warningListener) {
                warningListener.postWarning(new Warning(WarningCode.FRACTIONAL_TRUNCATION, 1,
                    JDBCMessageKey.WARN_FRACTIONAL_TRUNC.name()));
            }
            result = whole.longValue();
        }
        if (result < min || result > max) {
            throw new IncorrectTypeException();
        }
        return result;
    }

    private static double toDouble(Object value) throws IncorrectTypeException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String) {
            return Double.parseDouble(((String) value).trim());
        }
        return toBigDecimal(value).doubleValue();
    }

    private static BigDecimal toBigDecimal(Object value) throws IncorrectTypeException {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short
            || value instanceof Byte) {
            return BigDecimal.valueOf(((Number) value).longValue());
        } else if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        } else if (value instanceof Double || value instanceof Float) {
            return new BigDecimal(value.toString());
        } else if (value instanceof String) {
            return new BigDecimal(((String) value).trim());
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        throw new IncorrectTypeException();
    }

    private static Date toDate(Object value) throws IncorrectTypeException {
        if (value instanceof Date) {
            return (Date) value;
        } else if (value instanceof LocalDate) {
            return Date.valueOf((LocalDate) value);
        } else if (value instanceof String && 10 >= ((String) value).trim().length()) {
            return Date.valueOf(((String) value).trim());
        } else if (value instanceof Time) {
            throw new IncorrectTypeException();
        }
        return Date.valueOf(toTimestamp(value).toLocalDateTime().toLocalDate());
    }

    private static Time toTime(Object value) throws IncorrectTypeException {
        if (value instanceof Time) {
            return (Time) value;
        } else if (value instanceof LocalTime) {
            return Time.valueOf((LocalTime) value);
        } else if (value instanceof String && 8 >= ((String) value).trim().length()) {
            return Time.valueOf(((String) value).trim());
        } else if (value instanceof Date) {
            throw new IncorrectTypeException();
        }
        Timestamp timestamp = toTimestamp(value);
        Time time = Time.valueOf(timestamp.toLocalDateTime().toLocalTime());
        time.setTime(time.getTime() + timestamp.getNanos() / 1000000);
        return time;
    }

    private static Timestamp toTimestamp(Object value) throws IncorrectTypeException {
        if (value instanceof Timestamp) {
            return (Timestamp) value;
        } else if (value instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) value);
        } else if (value instanceof LocalDate) {
            return Timestamp.valueOf(((LocalDate) value).atStartOfDay());
        } else if (value instanceof Date) {
            return Timestamp.valueOf(((Date) value).toLocalDate().atStartOfDay());
        } else if (value instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) value).getTime());
        } else if (value instanceof String) {
            String text = ((String) value).trim();
            return (10 >= text.length()) ? Timestamp.valueOf(Date.valueOf(text).toLocalDate().atStartOfDay())
                : Timestamp.valueOf(text.replace('T', ' '));
        }
        throw new IncorrectTypeException();
    }

    private static byte[] toBytes(Object value) throws IncorrectTypeException {
        if (value instanceof byte[]) {
            return (byte[]) value;
        } else if (value instanceof String) {
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        throw new IncorrectTypeException();
    }

    /**
     * Text is an array in Spark's text form, a JSON list (servers send ARRAY columns as such text): its
     * elements become VARCHAR values, strings without their quotes, the others (nested arrays included)
     * as their JSON text.
     */
    private static IArray toArray(Object value) throws IncorrectTypeException {
        if (value instanceof IArray) {
            return (IArray) value;
        } else if (value instanceof IJDBCArray) {
            return ((IJDBCArray) value).getDSIArray();
        } else if (value instanceof String) {
            try {
                JsonNode list = s_json.readTree((String) value);
                if (null != list && list.isArray()) {
                    Object[] elements = new Object[list.size()];
                    for (int i = 0; i < elements.length; ++i) {
                        JsonNode element = list.get(i);
                        elements[i] = element.isNull() ? null
                            : element.isTextual() ? element.asText() : element.toString();
                    }
                    return new DSISimpleArray(elements,
                        new ColumnMetadata(TypeMetadata.createTypeMetadata(Types.VARCHAR)));
                }
            } catch (JsonProcessingException e) {
                // Not an array's text.
            }
        }
        throw new IncorrectTypeException();
    }
}
