/*
 * Two per-index maps drive the call. registerOutParameter records the SQL type and optional scale.
 * createInputValue, the superclass hook that builds each parameter's input value, consults those
 * maps to send registered parameters as OUTPUT or INPUT_OUTPUT, and keeps the wrapper it hands
 * over in m_outputValues. After the execution, every getter reads that same wrapper through
 * getOutputParameterValue, sets the null flag, and converts the object with TypeConverter to the
 * Java type the getter needs. Name-based methods resolve a name to a 1-based index by a
 * case-insensitive scan and then reuse the index methods. Registration has to happen before the
 * execution, and reading after it.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.ParameterInputValue;
import com.nortevik.client.dsi.dataengine.utilities.ParameterMetadata;
import com.nortevik.client.dsi.dataengine.utilities.ParameterType;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.interfaces.IJDBCCallableStatement;
import com.nortevik.client.jdbc.interfaces.IndexedJDBCDataSource;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.conversion.TypeConverter;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JDBC CallableStatement: a prepared statement whose parameters registered with registerOutParameter
 * are passed to the query executor as OUTPUT (INPUT_OUTPUT when also set) values; the executor puts
 * the returned values into their DataWrappers, which the getters read and convert.
 */
public abstract class SCallableStatement extends SPreparedStatement
    implements IJDBCCallableStatement, IndexedJDBCDataSource {
    /** The scale registered for DECIMAL and NUMERIC output parameters, by 1-based index. */
    protected Map<Integer, Integer> m_parameterScale = new HashMap<Integer, Integer>();

    /** The SQL type registered for each output parameter, by 1-based index. */
    private final Map<Integer, Integer> m_outputTypes = new HashMap<Integer, Integer>();

    /** The values of the output parameters of the last execution, by 1-based index. */
    private final Map<Integer, DataWrapper> m_outputValues = new HashMap<Integer, DataWrapper>();

    /**
     * Null flag of the last output value read; it is set by getOutputParameterValue, so it
     * reflects only the most recent getter call and stays false until a getter has run.
     */
    private boolean m_wasNull;

    protected SCallableStatement(String sql, IStatement statement, SConnection connection, int resultSetType)
        throws SQLException {
        super(sql, statement, connection, resultSetType);
    }

    /** Output parameters go to the executor as OUTPUT or INPUT_OUTPUT values of their registered type. */
    @Override
    protected ParameterInputValue createInputValue(int parameterIndex, DataWrapper value) throws SQLException {
        // Parameters never registered as output take the superclass path unchanged, as plain
        // inputs.
        Integer outputType = m_outputTypes.get(parameterIndex);
        if (null == outputType) {
            return super.createInputValue(parameterIndex, value);
        }
        // The declared metadata comes from the 0-based prepared parameter list, hence the minus
        // one; only its nullability and name are kept.
        ParameterMetadata declared = getParameterMetadataList().get(parameterIndex - 1);
        // The type sent is the registered SQL type, not the type of any value set, so a parameter
        // set with setInt but registered as VARCHAR goes as VARCHAR.
        TypeMetadata type = TypeMetadata.createTypeMetadata(outputType);
        Integer scale = m_parameterScale.get(parameterIndex);
        // A scale exists only when the three-argument registerOutParameter was the last
        // registration; the two-argument form removes it.
        if (null != scale) {
            type.setScale(scale.shortValue());
        }
        // A fresh wrapper is built for each call and stored before it is returned, so the getters
        // later read the very object handed to the executor. With no value set, it holds a typed
        // null of the registered type.
        DataWrapper data = new DataWrapper();
        data.setData((null == value) ? outputType : value.getType(), (null == value) ? null : value.getObject());
        m_outputValues.put(parameterIndex, data);
        // A value set on the parameter makes it INPUT_OUTPUT; a registered parameter with no value
        // is OUTPUT only.
        ParameterType direction = (null == value) ? ParameterType.OUTPUT : ParameterType.INPUT_OUTPUT;
        return new ParameterInputValue(
            new ParameterMetadata(parameterIndex, direction, type, declared.getNullable(), declared.getName()), data);
    }

    /**
     * @return The 1-based index of the parameter named parameterName (case-insensitive).
     */
    protected int getParameterIndex(String parameterName) throws SQLException {
        // Linear scan over the prepared parameters. If two names are equal ignoring case, the
        // first one wins. A null name, or a parameter without a name, never matches, and either
        // case ends in INVALID_PARAM_NAME.
        List<ParameterMetadata> parameters = getParameterMetadataList();
        for (int i = 0; i < parameters.size(); ++i) {
            if (null != parameterName && parameterName.equalsIgnoreCase(parameters.get(i).getName())) {
                return i + 1;
            }
        }
        throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_PARAM_NAME, m_warningListener,
            ExceptionType.NON_TRANSIENT, parameterName);
    }

    /** @return The type metadata of a DECIMAL or NUMERIC value: its precision and scale. */
    protected TypeMetadata createExactNumMetadata(BigDecimal value, int sqlType) {
        // Precision is raised to at least the scale, because BigDecimal reports 0.05 as precision
        // 1 and scale 2; the metadata becomes precision 2, scale 2.
        TypeMetadata type = TypeMetadata.createTypeMetadata(sqlType);
        type.setPrecision((short) Math.max(value.precision(), value.scale()));
        type.setScale((short) value.scale());
        return type;
    }

    /**
     * @return The value of an output parameter after the execution.
     * @throws SQLException When the parameter was not registered as output or no execution ran.
     */
    protected DataWrapper getOutputParameterValue(int parameterIndex) throws SQLException {
        // A registered parameter has no wrapper until createInputValue has run for it. So reading
        // before any execution fails with NOT_OUTPUT_REGISTERED, as does reading an index that was
        // never registered.
        checkIfOpen();
        DataWrapper value = m_outputValues.get(parameterIndex);
        if (!m_outputTypes.containsKey(parameterIndex) || null == value) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.NOT_OUTPUT_REGISTERED,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(parameterIndex));
        }
        // Every getter passes through here, so the flag tracks the last read even when that getter
        // then fails to convert.
        m_wasNull = value.isNull();
        return value;
    }

    /** @return The output value converted to sqlType's Java form (null for NULL). */
    private Object getOutputAs(int parameterIndex, int sqlType, String typeName) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex);
        Object value = getOutputParameterValue(parameterIndex).getObject();
        // TypeConverter reports an impossible conversion as IncorrectTypeException. That is turned
        // into INVALID_RETRIEVE_TYPE, naming the index and the Java type the caller asked for.
        try {
            return TypeConverter.convert(value, sqlType, m_warningListener);
        } catch (IncorrectTypeException e) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_RETRIEVE_TYPE,
                m_warningListener, ExceptionType.DATA, String.valueOf(parameterIndex), typeName);
        }
    }

    // ======== Registration ========

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType);
        checkIfOpen();
        // The index must fall within the prepared parameter list: with 3 parameters, 1 to 3 pass,
        // while 0 or 4 throw INVALID_PARAM_INDEX.
        if (1 > parameterIndex || parameterIndex > getParameterMetadataList().size()) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_PARAM_INDEX,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(parameterIndex));
        }
        // Registering again replaces the earlier type, and the next line drops any earlier scale.
        m_outputTypes.put(parameterIndex, sqlType);
        m_parameterScale.remove(parameterIndex);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        // The scale is stored after the two-argument call, which clears it; in the other order it
        // would be removed at once.
        registerOutParameter(parameterIndex, sqlType);
        m_parameterScale.put(parameterIndex, scale);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        // The type name is ignored; only the SQL type is registered.
        registerOutParameter(parameterIndex, sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        // The name is resolved first, so an unknown name throws before anything is registered.
        registerOutParameter(getParameterIndex(parameterName), sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        registerOutParameter(getParameterIndex(parameterName), sqlType, scale);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        registerOutParameter(getParameterIndex(parameterName), sqlType, typeName);
    }

    // ======== Getters ========

    @Override
    public boolean wasNull() throws SQLException {
        checkIfOpen();
        return m_wasNull;
    }

    @Override
    public String getString(int parameterIndex) throws SQLException {
        // NULL gives null here; the cast relies on the converter returning a String for VARCHAR.
        return (String) getOutputAs(parameterIndex, Types.VARCHAR, "String");
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        // Anything but Boolean.TRUE, including NULL, yields false; wasNull tells NULL from false.
        return Boolean.TRUE.equals(getOutputAs(parameterIndex, Types.BOOLEAN, "boolean"));
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        // Integer types come back from the converter as Long and are narrowed by the primitive
        // cast, which keeps only the low bits: 300 read as a byte gives 44. NULL gives 0.
        Long value = (Long) getOutputAs(parameterIndex, Types.TINYINT, "byte");
        return (null == value) ? 0 : value.byteValue();
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        Long value = (Long) getOutputAs(parameterIndex, Types.SMALLINT, "short");
        return (null == value) ? 0 : value.shortValue();
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException {
        Long value = (Long) getOutputAs(parameterIndex, Types.INTEGER, "int");
        // NULL gives 0, so callers need wasNull to tell NULL from zero; values beyond int range
        // wrap around.
        return (null == value) ? 0 : value.intValue();
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException {
        Long value = (Long) getOutputAs(parameterIndex, Types.BIGINT, "long");
        // The Long is unboxed only when non-null, so NULL gives 0 rather than a
        // NullPointerException.
        return (null == value) ? 0 : value;
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        Float value = (Float) getOutputAs(parameterIndex, Types.REAL, "float");
        // Same pattern as the integer getters: the converter returns a Float, and NULL gives 0.
        return (null == value) ? 0 : value;
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        Double value = (Double) getOutputAs(parameterIndex, Types.DOUBLE, "double");
        return (null == value) ? 0 : value;
    }

    /** @return The value with the scale registered for the parameter, if any. */
    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        // A registered scale is applied with HALF_UP, so 2.345 registered at scale 2 becomes 2.35;
        // with no registered scale, the value keeps its own.
        BigDecimal value = (BigDecimal) getOutputAs(parameterIndex, Types.DECIMAL, "BigDecimal");
        Integer scale = m_parameterScale.get(parameterIndex);
        return (null == value || null == scale) ? value : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        // The argument scale is applied after any registered one, so rounding can happen in two
        // steps: 1.2449 registered at scale 3 becomes 1.245, then 1.25 at scale 2.
        BigDecimal value = getBigDecimal(parameterIndex);
        return (null == value) ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        // Returned as the converter gives it, and NULL gives null.
        return (byte[]) getOutputAs(parameterIndex, Types.VARBINARY, "byte[]");
    }

    @Override
    public Date getDate(int parameterIndex) throws SQLException {
        return (Date) getOutputAs(parameterIndex, Types.DATE, "Date");
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException {
        return (Time) getOutputAs(parameterIndex, Types.TIME, "Time");
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return (Timestamp) getOutputAs(parameterIndex, Types.TIMESTAMP, "Timestamp");
    }

    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        // The calendar is applied by TypeConverter.inCalendar to the value from the one-argument
        // getter, which has already done the checks and set the null flag.
        return TypeConverter.inCalendar(getDate(parameterIndex), cal);
    }

    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return TypeConverter.inCalendar(getTime(parameterIndex), cal);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        return TypeConverter.inCalendar(getTimestamp(parameterIndex), cal);
    }

    /** @return The value in the Java class of the registered type. */
    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        // Called first for its checks and to set the null flag; its result is dropped, since the
        // branches below read the wrapper again.
        getOutputParameterValue(parameterIndex);
        // The unboxing cannot meet null, because the call above throws for any unregistered index.
        int type = m_outputTypes.get(parameterIndex);
        switch (type) {
            // All three small integer types return Integer, converted through the INTEGER path,
            // rather than Byte or Short.
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                Long value = (Long) getOutputAs(parameterIndex, Types.INTEGER, "Integer");
                return (null == value) ? null : Integer.valueOf(value.intValue());
            // ARRAY values are wrapped as java.sql.Array objects instead of being converted.
            case Types.ARRAY:
                return getArray(parameterIndex);
            default:
                // Other types are converted to the registered type, and its Java class name
                // appears in any conversion error.
                return getOutputAs(parameterIndex, type, TypeConverter.getJavaClassName(type));
        }
    }

    /** @return The ARRAY output value as the connection's object factory makes arrays. */
    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        // Any exception, including the SQLException from the registration check, goes through
        // ExceptionConverter before it reaches the caller.
        try {
            LogUtilities.logFunctionEntrance(m_logger, parameterIndex);
            IArray array = getOutputParameterValue(parameterIndex).getArray();
            // A NULL output gives null; otherwise the data engine array is wrapped by the
            // connection's object factory with this statement's logger and warning listener.
            return (null == array) ? null
                : getObjectFactory().newArray(array, getParentConnection(), m_warningListener, m_logger);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        // Only an empty or absent type map is accepted; custom mappings throw.
        if (null != map && !map.isEmpty()) {
            throw notCapable();
        }
        return getObject(parameterIndex);
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException {
        // National-character strings are read exactly like plain strings.
        return getString(parameterIndex);
    }

    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        // The reader wraps a string already held in full in memory, and NULL gives a null reader.
        String value = getString(parameterIndex);
        return (null == value) ? null : new StringReader(value);
    }

    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return getCharacterStream(parameterIndex);
    }

    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
        // This and the following types are not supported as output values; they throw for every
        // index, registered or not.
        throw notCapable();
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
        throw notCapable();
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
        throw notCapable();
    }

    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        throw notCapable();
    }

    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw notCapable();
    }

    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        throw notCapable();
    }

    @Override
    public URL getURL(int parameterIndex) throws SQLException {
        throw notCapable();
    }

    // ======== By name ========

    @Override
    public String getString(String parameterName) throws SQLException {
        // Each by-name getter resolves the name with getParameterIndex and then delegates, so an
        // unknown name throws INVALID_PARAM_NAME before any output check.
        return getString(getParameterIndex(parameterName));
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        return getBoolean(getParameterIndex(parameterName));
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        return getByte(getParameterIndex(parameterName));
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
        return getShort(getParameterIndex(parameterName));
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
        return getInt(getParameterIndex(parameterName));
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        return getLong(getParameterIndex(parameterName));
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        return getFloat(getParameterIndex(parameterName));
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        return getDouble(getParameterIndex(parameterName));
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        return getBytes(getParameterIndex(parameterName));
    }

    @Override
    public Date getDate(String parameterName) throws SQLException {
        return getDate(getParameterIndex(parameterName));
    }

    @Override
    public Time getTime(String parameterName) throws SQLException {
        return getTime(getParameterIndex(parameterName));
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return getTimestamp(getParameterIndex(parameterName));
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        return getObject(getParameterIndex(parameterName));
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return getBigDecimal(getParameterIndex(parameterName));
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        return getObject(getParameterIndex(parameterName), map);
    }

    /**
     * The name is still resolved first, so an unknown name gets INVALID_PARAM_NAME rather than the
     * not-supported error.
     */
    @Override
    public Ref getRef(String parameterName) throws SQLException {
        return getRef(getParameterIndex(parameterName));
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        return getBlob(getParameterIndex(parameterName));
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
        return getClob(getParameterIndex(parameterName));
    }

    @Override
    public Array getArray(String parameterName) throws SQLException {
        // Goes through the index form, so the result is wrapped by the connection's object
        // factory, just as it is when reading by index.
        return getArray(getParameterIndex(parameterName));
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return getDate(getParameterIndex(parameterName), cal);
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return getTime(getParameterIndex(parameterName), cal);
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return getTimestamp(getParameterIndex(parameterName), cal);
    }

    @Override
    public URL getURL(String parameterName) throws SQLException {
        return getURL(getParameterIndex(parameterName));
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        return getRowId(getParameterIndex(parameterName));
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        return getNClob(getParameterIndex(parameterName));
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return getSQLXML(getParameterIndex(parameterName));
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        return getNString(getParameterIndex(parameterName));
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return getNCharacterStream(getParameterIndex(parameterName));
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(getParameterIndex(parameterName));
    }

    /**
     * By-name setters resolve to an index and use the inherited index setters. A value set this
     * way makes a registered parameter INPUT_OUTPUT at its next createInputValue.
     */
    @Override
    public void setURL(String parameterName, URL val) throws SQLException {
        setURL(getParameterIndex(parameterName), val);
    }

    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        // A null set this way still counts as a set value, which matters for the OUTPUT or
        // INPUT_OUTPUT choice only as far as the superclass stores it as a wrapper.
        setNull(getParameterIndex(parameterName), sqlType);
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        setNull(getParameterIndex(parameterName), sqlType, typeName);
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        setBoolean(getParameterIndex(parameterName), x);
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        setByte(getParameterIndex(parameterName), x);
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        setShort(getParameterIndex(parameterName), x);
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        setInt(getParameterIndex(parameterName), x);
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        setLong(getParameterIndex(parameterName), x);
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        setFloat(getParameterIndex(parameterName), x);
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        setDouble(getParameterIndex(parameterName), x);
    }

    /**
     * The decimal keeps its own scale here; the scale registered for output affects only the value
     * read back.
     */
    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        setBigDecimal(getParameterIndex(parameterName), x);
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException {
        setString(getParameterIndex(parameterName), x);
    }

    @Override
    public void setNString(String parameterName, String value) throws SQLException {
        setNString(getParameterIndex(parameterName), value);
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        setBytes(getParameterIndex(parameterName), x);
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException {
        setDate(getParameterIndex(parameterName), x);
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException {
        setTime(getParameterIndex(parameterName), x);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        setTimestamp(getParameterIndex(parameterName), x);
    }

    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        setDate(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        setTime(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        setTimestamp(getParameterIndex(parameterName), x, cal);
    }

    /**
     * Target type and scale pass unchanged to the index overload.
     */
    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        setObject(getParameterIndex(parameterName), x, targetSqlType, scale);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        setObject(getParameterIndex(parameterName), x, targetSqlType);
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        setObject(getParameterIndex(parameterName), x);
    }

    /**
     * Int and long lengths go to the matching index overloads unchanged.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        setNCharacterStream(getParameterIndex(parameterName), value, length);
    }

    /**
     * Overloads without a length reach the index forms without a length as well.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        setAsciiStream(getParameterIndex(parameterName), x);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        setBinaryStream(getParameterIndex(parameterName), x);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        setCharacterStream(getParameterIndex(parameterName), reader);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        setNCharacterStream(getParameterIndex(parameterName), value);
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        setRowId(getParameterIndex(parameterName), x);
    }

    /**
     * Large-object setters are passed through by index; they are not rejected here, unlike the
     * matching getters.
     */
    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        setBlob(getParameterIndex(parameterName), x);
    }

    @Override
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        setBlob(getParameterIndex(parameterName), inputStream, length);
    }

    @Override
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        setBlob(getParameterIndex(parameterName), inputStream);
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        setClob(getParameterIndex(parameterName), x);
    }

    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        setClob(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException {
        setClob(getParameterIndex(parameterName), reader);
    }

    @Override
    public void setNClob(String parameterName, NClob value) throws SQLException {
        setNClob(getParameterIndex(parameterName), value);
    }

    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        setNClob(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        setNClob(getParameterIndex(parameterName), reader);
    }

    /**
     * As with every by-name setter, the name has to match a prepared parameter's name, ignoring
     * case.
     */
    @Override
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        setSQLXML(getParameterIndex(parameterName), xmlObject);
    }
}
