/*
 * Maps each requested Java class to a getter that reads one column of an IndexedJDBCDataSource as
 * that class, and getObjectByType picks and runs the getter. The static initializer fills the map
 * once: boxed and primitive keys share one getter, numeric getters turn SQL NULL into null through
 * wasNull, and several LOB and other JDBC types map to a getter that always throws a not-capable
 * error. After those entries, it reflectively loads the jdbc42 class of the same name and lets its
 * static getGetters add or replace entries. If that class is absent, the jdbc41 getters stay as
 * they are.
 */
package com.nortevik.client.jdbc.jdbc41.utilities;

import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.BaseForwardResultSet;
import com.nortevik.client.jdbc.common.SArray;
import com.nortevik.client.jdbc.interfaces.IndexedJDBCDataSource;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Holds only static members; callers reach the getters solely through getObjectByType.
 */
public class ResultSetUtilities {
    /**
     * The type argument is the key the getter was found under, passed in so a getter shared by a
     * boxed and a primitive key can assert which one was used.
     */
    public interface Getter<T> {
        T get(IndexedJDBCDataSource resultSet, int columnIndex, Class<T> type) throws SQLException;
    }

    /**
     * Keyed by Class identity, so only an exact class matches; a subclass or interface
     * implementation of a key is not found, apart from the SArray fallback in getObjectByType. The
     * shown code writes to it only during this static initializer.
     */
    private static final Map<Class<?>, Getter<?>> s_objectGetterMap;
    static {
        s_objectGetterMap = new IdentityHashMap<>();

        s_objectGetterMap.put(Boolean.class, new Getter<Boolean>() {
            @Override
            public Boolean get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Boolean> type) throws SQLException {
                assert type == Boolean.class || type == Boolean.TYPE;
                // A primitive read gives false or zero for SQL NULL, so wasNull must be checked
                // right after this read and before any other column is read.
                boolean result = resultSet.getBoolean(columnIndex);
                // For a NULL BOOLEAN column getBoolean gives false and wasNull is true, so the
                // result is null rather than false.
                return resultSet.wasNull() ? null : result;
            }
        });
        // Reuses the same getter instance for boolean.class, so asking for a primitive type still
        // returns a boxed value that may be null; a caller that unboxes it must handle that.
        s_objectGetterMap.put(Boolean.TYPE, s_objectGetterMap.get(Boolean.class));

        s_objectGetterMap.put(Byte.class, new Getter<Byte>() {
            @Override
            public Byte get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Byte> type) throws SQLException {
                assert type == Byte.class || type == Byte.TYPE;
                byte result = resultSet.getByte(columnIndex);
                return resultSet.wasNull() ? null : result;
            }
        });
        s_objectGetterMap.put(Byte.TYPE, s_objectGetterMap.get(Byte.class));

        s_objectGetterMap.put(Short.class, new Getter<Short>() {
            @Override
            public Short get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Short> type) throws SQLException {
                assert type == Short.class || type == Short.TYPE;
                short result = resultSet.getShort(columnIndex);
                return resultSet.wasNull() ? null : result;
            }
        });
        s_objectGetterMap.put(Short.TYPE, s_objectGetterMap.get(Short.class));

        s_objectGetterMap.put(Integer.class, new Getter<Integer>() {
            @Override
            public Integer get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Integer> type) throws SQLException {
                assert type == Integer.class || type == Integer.TYPE;
                // For a NULL INTEGER column getInt gives 0 and wasNull is true, so null is
                // returned; a stored 0 comes back as Integer 0.
                int result = resultSet.getInt(columnIndex);
                return resultSet.wasNull() ? null : result;
            }
        });
        s_objectGetterMap.put(Integer.TYPE, s_objectGetterMap.get(Integer.class));

        s_objectGetterMap.put(Long.class, new Getter<Long>() {
            @Override
            public Long get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Long> type) throws SQLException {
                assert type == Long.class || type == Long.TYPE;
                long result = resultSet.getLong(columnIndex);
                return resultSet.wasNull() ? null : result;
            }
        });
        s_objectGetterMap.put(Long.TYPE, s_objectGetterMap.get(Long.class));

        s_objectGetterMap.put(Float.class, new Getter<Float>() {
            @Override
            public Float get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Float> type) throws SQLException {
                assert type == Float.class || type == Float.TYPE;
                float result = resultSet.getFloat(columnIndex);
                return resultSet.wasNull() ? null : result;
            }
        });
        s_objectGetterMap.put(Float.TYPE, s_objectGetterMap.get(Float.class));

        s_objectGetterMap.put(Double.class, new Getter<Double>() {
            @Override
            public Double get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Double> type) throws SQLException {
                assert type == Double.class || type == Double.TYPE;
                double result = resultSet.getDouble(columnIndex);
                return resultSet.wasNull() ? null : result;
            }
        });
        s_objectGetterMap.put(Double.TYPE, s_objectGetterMap.get(Double.class));

        s_objectGetterMap.put(BigInteger.class, new Getter<BigInteger>() {
            @Override
            public BigInteger get(IndexedJDBCDataSource resultSet, int columnIndex, Class<BigInteger> type) throws SQLException {
                assert type == BigInteger.class;
                // No wasNull check here: a null BigDecimal reference is taken as SQL NULL.
                BigDecimal value = resultSet.getBigDecimal(columnIndex);
                // toBigInteger drops the fraction toward zero: 12.75 gives 12 and -12.75 gives
                // -12.
                return value == null ? null : value.toBigInteger();
            }
        });

        s_objectGetterMap.put(BigDecimal.class, new Getter<BigDecimal>() {
            @Override
            public BigDecimal get(IndexedJDBCDataSource resultSet, int columnIndex, Class<BigDecimal> type) throws SQLException {
                assert type == BigDecimal.class;
                // Reference types from here on are returned as the source gives them, with no
                // wasNull check.
                return resultSet.getBigDecimal(columnIndex);
            }
        });

        // The key is the byte array class itself, so a caller asks with byte[].class.
        s_objectGetterMap.put(byte[].class, new Getter<byte[]>() {
            public byte[] get(IndexedJDBCDataSource resultSet, int columnIndex, Class<byte[]> type) throws SQLException {
                assert type == byte[].class;
                return resultSet.getBytes(columnIndex);
            }
        });

        s_objectGetterMap.put(String.class, new Getter<String>() {
            @Override
            public String get(IndexedJDBCDataSource resultSet, int columnIndex, Class<String> type) throws SQLException {
                assert type == String.class;
                return resultSet.getString(columnIndex);
            }
        });

        s_objectGetterMap.put(Date.class, new Getter<Date>() {
            @Override
            public Date get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Date> type) throws SQLException {
                assert type == Date.class;
                return resultSet.getDate(columnIndex);
            }
        });
        s_objectGetterMap.put(Time.class, new Getter<Time>() {
            @Override
            public Time get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Time> type) throws SQLException {
                assert type == Time.class;
                return resultSet.getTime(columnIndex);
            }
        });
        s_objectGetterMap.put(Timestamp.class, new Getter<Timestamp>() {
            @Override
            public Timestamp get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Timestamp> type) throws SQLException {
                assert type == Timestamp.class;
                return resultSet.getTimestamp(columnIndex);
            }
        });
        s_objectGetterMap.put(Object.class, new Getter<Object>() {
            @Override
            public Object get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Object> type) throws SQLException {
                assert type == Object.class;
                // The column's Java type is whatever the source's getObject chooses, not one fixed
                // here.
                return resultSet.getObject(columnIndex);
            }
        });
        // Also serves any SArray subclass through the fallback in getObjectByType.
        s_objectGetterMap.put(Array.class, new Getter<Array>() {
            @Override
            public Array get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Array> type) throws SQLException {
                assert type == Array.class;
                return resultSet.getArray(columnIndex);
            }
        });

        // Unsupported types:
        {
            // Registering these types makes them fail with a FEATURE_NOT_IMPLEMENTED
            // driver-not-capable error instead of the INVALID_PARAM_TYPE error an unknown class
            // gets. One instance is shared by every such key.
            Getter<?> descriptiveExceptionThrower = new Getter<Object>() {
                @Override
                public Object get(IndexedJDBCDataSource resultSet, int columnIndex, Class<Object> type) throws SQLException {
                    // CHECKSTYLE:OFF
                    throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, resultSet.getWarningListener(), ExceptionType.FEATURE_NOT_IMPLEMENTED);
                    // CHECKSTYLE:ON
                }
            };
            s_objectGetterMap.put(Blob.class, descriptiveExceptionThrower);
            s_objectGetterMap.put(Clob.class, descriptiveExceptionThrower);
            s_objectGetterMap.put(Ref.class, descriptiveExceptionThrower);
            s_objectGetterMap.put(URL.class, descriptiveExceptionThrower);
            s_objectGetterMap.put(NClob.class, descriptiveExceptionThrower);
            s_objectGetterMap.put(RowId.class, descriptiveExceptionThrower);
            s_objectGetterMap.put(SQLXML.class, descriptiveExceptionThrower);
            try {
                // Uses this class's own loader and the derived jdbc42 name; loadClass throws
                // ClassNotFoundException when that class is not on the class path.
                Class<?> rsUtilsClass = ResultSetUtilities.class.getClassLoader().loadClass(ResultSetUtilities.getjdbc42RSUtilsClassName());
                if (rsUtilsClass != null) {
                    // getGetters must be a static method taking a Map, since it is invoked with a
                    // null receiver. It runs after every jdbc41 entry is in place, so any key it
                    // puts replaces the jdbc41 getter.
                    rsUtilsClass.getDeclaredMethod("getGetters", Map.class).invoke(null, s_objectGetterMap);
                }
            } catch (ClassNotFoundException ignored) {
                // JDBC42 classes are not found. So, we leave the
                // getters as the JDBC41 versions
            } catch (Exception e) {
                // A missing method or a failure inside getGetters escapes the static initializer,
                // so class initialization fails with ExceptionInInitializerError and the class
                // cannot be used.
                throw new RuntimeException(e);
            }
        }
    }

    public static <T> T getObjectByType(BaseForwardResultSet<?, ?> forwardResultSet, int columnIndex, Class<T> type) throws SQLException {
        // Uses the result set's own logger.
        return getObjectByType(forwardResultSet, forwardResultSet.getLogger(), columnIndex, type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T getObjectByType(IndexedJDBCDataSource resultSet, ILogger log, int columnIndex, Class<T> type) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(log, columnIndex, type);
            // Exact-class lookup; a null type would make the SArray check below throw.
            Getter getter = s_objectGetterMap.get(type);
            // Custom array classes extending SArray are not keys, so they reuse the Array getter.
            if (getter == null && SArray.class.isAssignableFrom(type)) {
                // special case for arrays that support custom array types:
                getter = s_objectGetterMap.get(Array.class);
            }
            // Reached for any class not in the map, for example java.util.UUID for column 3, which
            // gives INVALID_PARAM_TYPE with "3" and "java.util.UUID" as message arguments.
            if (getter == null) {
                // CHECKSTYLE:OFF
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_PARAM_TYPE, resultSet.getWarningListener(), ExceptionType.NON_TRANSIENT, String.valueOf(columnIndex), type.getName());
                // CHECKSTYLE:ON
            }
            // The raw getter makes this cast unchecked; for a primitive type T is the boxed class.
            return (T) getter.get(resultSet, columnIndex, type); // a primitive type's getter gives it boxed
        } catch (Exception e) {
            // Every failure, including SQLExceptions from the getter and the one thrown above,
            // goes through the converter with the source's warning listener.
            throw ExceptionConverter.getInstance().toSQLException(e, resultSet.getWarningListener(), log);
        }
    }

    private static String getjdbc42RSUtilsClassName() {
        // Derives the jdbc42 name by replacing the version digit of this class's own name.
        String className = ResultSetUtilities.class.getName();
        assert className.endsWith(".jdbc41.utilities.ResultSetUtilities");
        // With "com.nortevik.client.jdbc.jdbc41.utilities.ResultSetUtilities" no '1' follows
        // "jdbc41", so the last '1' is the version digit; the assert above keeps that true.
        int versionDigitIndex = className.lastIndexOf('1');
        // The example gives "com.nortevik.client.jdbc.jdbc42.utilities.ResultSetUtilities".
        return className.substring(0, versionDigitIndex) + "2" + className.substring(versionDigitIndex + 1, className.length());
    }
}
