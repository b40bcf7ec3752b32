/*
 * Runs one SQL text that the data engine prepares in the constructor, binding values by 1-based
 * index into an array of DataWrapper slots, each tagged with a java.sql.Types code. Single runs go
 * through executePrepared: it closes prior results and any batch executor, turns every slot into a
 * ParameterInputValue and runs the prepared executor, and an unset slot fails the run. addBatch
 * queues a shallow copy of the slot array. executePreparedAnyBatch runs the queued sets in order,
 * keeps a per-set conversion-error list, and installs the collected outcomes as m_queryExecutor
 * until the next closeExecutor. Result-set and parameter metadata are built on first request and
 * cached.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.impl.DSIErrorResult;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.IQueryExecutor;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResult;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResultType;
import com.nortevik.client.dsi.dataengine.utilities.ParameterInputValue;
import com.nortevik.client.dsi.dataengine.utilities.ParameterMetadata;
import com.nortevik.client.dsi.dataengine.utilities.SqlTypeWrapper;
import com.nortevik.client.dsi.dataengine.utilities.TimestampTz;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.interfaces.IJDBCPreparedStatement;
import com.nortevik.client.jdbc.jdbc41.S41ParameterMetaData;
import com.nortevik.client.jdbc.jdbc41.S41ResultSetMetaData;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.conversion.TypeConverter;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * JDBC PreparedStatement: the SQL is prepared once by the data engine; parameter values are bound as
 * {@link DataWrapper}s (in the Java form of the SQL type they are set as) and passed to the query
 * executor as {@link ParameterInputValue}s on each execution; batches run the parameter sets one after
 * another.
 */
public abstract class SPreparedStatement extends SStatement implements IJDBCPreparedStatement {
    /** How executePreparedAnyBatch ended. */
    public enum BatchExecResult {
        /** There was no parameter set to run. */
        BATCH_EXEC_NO_BATCHES,
        /** Sets ran: m_queryExecutor.getResults() holds their outcomes. */
        BATCH_EXEC_SUCCEEDED,
        /** The first set could not be run (a parameter was not set): getBatchParamConversionErrors(). */
        BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION
    }

    /** Sets a parameter without a stream (see setNonStream). */
    public interface NonStreamSetter {
        /**
         * Called by setNonStream after the open check.
         */
        void set() throws SQLException;
    }

    /** Sets a parameter from a value and the SQLType it is set as. */
    protected interface ObjectSetter {
        /**
         * Receives the statement explicitly so that the static setters below can serve any
         * instance.
         */
        void set(SPreparedStatement statement, int parameterIndex, Object value, SqlTypeWrapper sqlType)
            throws SQLException;
    }

    /** setObject(int, Object, SQLType). */
    protected static final ObjectSetter s_objectSetterWithSQLType =
        (statement, index, value, sqlType) -> statement.setObject(index, value, sqlType.getVendorTypeNumber());

    /** setObject(int, Object, SQLType, int), the scale or length in m_tempPrimitiveStorage. */
    protected static final ObjectSetter s_objectSetterWithSQLTypeAndScale = (statement, index, value, sqlType) ->
        statement.setObject(index, value, sqlType.getVendorTypeNumber(), statement.m_tempPrimitiveStorage);

    /** The scale or length s_objectSetterWithSQLTypeAndScale sets with. */
    protected int m_tempPrimitiveStorage;

    /**
     * Created by prepare and closed only in close. closeExecutor keeps it open across runs, so
     * each execution reuses the same prepared SQL.
     */
    private final IQueryExecutor m_preparedExecutor;
    /**
     * Entry i pairs with slot i of m_parameters when the input values are built.
     */
    private final ArrayList<ParameterMetadata> m_parameterMetadata;
    /**
     * One slot per parameter, null until it is set. setParameter replaces a slot with a new
     * wrapper instead of changing the old one, which is what lets addBatch keep shallow copies.
     */
    private DataWrapper[] m_parameters;
    /**
     * Sets queued by addBatch. Every batch run clears them, including a run that throws.
     */
    private final List<DataWrapper[]> m_parameterSets = new ArrayList<DataWrapper[]>();
    /**
     * Replaced at the start of each batch run. It holds one null for each set whose values
     * converted, followed by at most one error for the set that could not be converted.
     */
    private List<SQLException> m_batchParamErrors = new ArrayList<SQLException>();
    /**
     * Cached by getMetaData once the first result is a result set.
     */
    private ResultSetMetaData m_resultSetMetaData;
    /**
     * Built lazily by getParameterMetaData and reused afterwards.
     */
    private ParameterMetaData m_openParamMetaData;

    /**
     * @param sql           The SQL to prepare.
     * @param statement     The DSI statement.
     * @param connection    The connection that created the statement.
     * @param resultSetType The type of the result sets asked for.
     */
    protected SPreparedStatement(String sql, IStatement statement, SConnection connection, int resultSetType)
        throws SQLException {
        super(statement, connection, resultSetType);
        try {
            LogUtilities.logFunctionEntrance(m_logger, sql);
            // Null, empty or whitespace-only SQL is refused before the engine is asked to prepare
            // anything.
            if (null == sql || sql.trim().isEmpty()) {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.NULL_SQL_STRING,
                    m_warningListener, ExceptionType.NON_TRANSIENT);
            }
            m_preparedExecutor = getDataEngine().prepare(sql);
            // The inherited m_queryExecutor starts as the prepared executor. A batch run later
            // points it at its outcomes, and closeExecutor points it back.
            m_queryExecutor = m_preparedExecutor;
            m_parameterMetadata = m_preparedExecutor.getMetadataForParameters();
            // Sized from the engine's parameter count, so both the bounds check in setParameter
            // and the length of every queued set follow the prepared metadata.
            m_parameters = new DataWrapper[m_parameterMetadata.size()];
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /** @return The metadata of the result columns of resultSet (null when it has none). */
    protected SResultSetMetaData createResultSetMetaData(IResultSet resultSet) throws SQLException {
        try {
            List<? extends IColumn> columns = resultSet.getSelectColumns();
            // A result whose select-column list is null gets null metadata instead of an empty
            // description.
            return (null == columns) ? null : new S41ResultSetMetaData(columns, getLogger(), getWarningListener());
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /** @return The metadata of the result columns the prepared statement's first result has, if known. */
    @Override
    public synchronized ResultSetMetaData getMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            // Only the first result is examined, and it is read from the prepared executor rather
            // than m_queryExecutor. If that result is not a result set, nothing is cached, so
            // later calls look again.
            if (null == getResultSetMetaData()) {
                Iterator<ExecutionResult> results = getQueryExecutor().getResults().getResultItr();
                if (!results.hasNext()) {
                    return null;
                }
                ExecutionResult result = results.next();
                if (ExecutionResultType.RESULT_SET == result.getType()) {
                    setResultSetMetadata(createResultSetMetaData((IResultSet) result.getResult()));
                }
            }
            return getResultSetMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public synchronized ParameterMetaData getParameterMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            // The wrapper shares this statement's metadata list instead of copying it.
            if (null == getOpenParamMetaData()) {
                setOpenParamMetaData(
                    new S41ParameterMetaData(getParameterMetadataList(), getLogger(), getWarningListener()));
            }
            return getOpenParamMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /** Sets a parameter with setter, which takes no stream. */
    protected void setNonStream(int parameterIndex, NonStreamSetter setter) throws SQLException {
        checkIfOpen();
        setter.set();
    }

    protected IQueryExecutor getQueryExecutor() {
        return m_preparedExecutor;
    }

    protected ResultSetMetaData getResultSetMetaData() {
        return m_resultSetMetaData;
    }

    protected void setResultSetMetadata(ResultSetMetaData metaData) {
        m_resultSetMetaData = metaData;
    }

    protected ParameterMetaData getOpenParamMetaData() {
        return m_openParamMetaData;
    }

    protected void setOpenParamMetaData(ParameterMetaData metaData) {
        m_openParamMetaData = metaData;
    }

    protected ArrayList<ParameterMetadata> getParameterMetadataList() {
        return m_parameterMetadata;
    }

    /** @return The errors of the batch's parameter sets that could not be run (null for those that ran). */
    protected List<SQLException> getBatchParamConversionErrors() {
        return m_batchParamErrors;
    }

    /** The batch outcomes of m_queryExecutor are closed with it; the prepared executor stays. */
    @Override
    protected void closeExecutor() {
        // The identity check keeps the prepared executor open and closes only a separate
        // batch-outcome executor. Resetting the field afterwards readies the next run.
        if (null != m_queryExecutor && m_preparedExecutor != m_queryExecutor) {
            m_queryExecutor.close();
        }
        m_queryExecutor = m_preparedExecutor;
    }

    @Override
    public void close() throws SQLException {
        try {
            // The finally block closes the prepared executor even when the superclass close
            // throws.
            super.close();
        } finally {
            m_preparedExecutor.close();
        }
    }

    /**
     * @return The values of set as the executor takes them.
     * @throws SQLException When a parameter has not been set.
     */
    private ArrayList<ParameterInputValue> toInputValues(DataWrapper[] set) throws SQLException {
        ArrayList<ParameterInputValue> values = new ArrayList<ParameterInputValue>(set.length);
        for (int i = 0; i < set.length; ++i) {
            // Slot i becomes parameter i+1. The first null slot ends the conversion with an error,
            // so no partial list is returned.
            values.add(createInputValue(i + 1, set[i]));
        }
        return values;
    }

    /**
     * @param parameterIndex 1-based parameter index.
     * @param value          The value bound, null when none is.
     * @return The value as the executor takes it.
     * @throws SQLException When no value is bound.
     */
    protected ParameterInputValue createInputValue(int parameterIndex, DataWrapper value) throws SQLException {
        // The message quotes the total parameter count, not the missing index. With three
        // parameters and slot 2 unset, the error names 3.
        if (null == value) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_NUMBER_PARAMS,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(m_parameters.length));
        }
        return new ParameterInputValue(m_parameterMetadata.get(parameterIndex - 1), value);
    }

    /** Runs the prepared statement with the parameters set now. */
    private void executePrepared() throws SQLException, ErrorException {
        checkIfOpen();
        // Old results and any batch executor are closed, and warnings are cleared, before the
        // slots are converted. An unset parameter therefore fails only after the previous results
        // are already gone.
        closeResults();
        closeExecutor();
        m_warningListener.clear();
        runExecution(toInputValues(m_parameters));
    }

    /** Executes with the parameters set now; the statement must not return a result set. */
    protected long executeAnyUpdate() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            executePrepared();
            // The count is a long; executeUpdate clamps it to int.
            return getUpdateResult();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Runs the parameter sets added with addBatch in order, stopping at the first that fails; then
     * m_queryExecutor.getResults() holds one outcome per set run.
     */
    protected BatchExecResult executePreparedAnyBatch() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        closeResults();
        closeExecutor();
        // A fresh error list is made before the empty check, so a run with no queued sets leaves
        // an empty list behind.
        m_batchParamErrors = new ArrayList<SQLException>();
        if (m_parameterSets.isEmpty()) {
            return BatchExecResult.BATCH_EXEC_NO_BATCHES;
        }
        List<ExecutionResult> outcomes = new ArrayList<ExecutionResult>();
        try {
            for (DataWrapper[] set : m_parameterSets) {
                ArrayList<ParameterInputValue> values;
                try {
                    values = toInputValues(set);
                } catch (SQLException e) {
                    m_batchParamErrors.add(e);
                    break;
                }
                // A null entry marks a set that converted, which keeps the error list aligned with
                // the sets in the order they were tried.
                m_batchParamErrors.add(null);
                try {
                    runExecutor(m_preparedExecutor, values);
                    // This set's results are appended to outcomes, and a false return stops the
                    // remaining sets.
                    if (!collectOutcomes(m_preparedExecutor.getResults(), outcomes)) {
                        break;
                    }
                } catch (ErrorException e) {
                    // An engine error becomes an ERROR outcome for this set and ends the batch, so
                    // later sets never run.
                    outcomes.add(new ExecutionResult(ExecutionResultType.ERROR, new DSIErrorResult(e)));
                    break;
                }
            }
        } finally {
            // The queue is cleared whether the loop finished or threw, so a failed batch is not
            // resent by the next executeBatch.
            m_parameterSets.clear();
        }
        // With no outcome collected, for example when the first set had an unset parameter, this
        // run reports input-conversion failure and m_queryExecutor stays the prepared executor.
        if (outcomes.isEmpty()) {
            return BatchExecResult.BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION;
        }
        // executeBatch reads the outcomes through m_queryExecutor, and the next closeExecutor
        // closes them.
        m_queryExecutor = new BatchResults(outcomes);
        return BatchExecResult.BATCH_EXEC_SUCCEEDED;
    }

    // ======== Parameters ========

    /**
     * Binds a value to a parameter.
     *
     * @param parameterIndex 1-based parameter index.
     * @param value          The value in the Java form of sqlType (DataWrapper); null for NULL.
     * @param sqlType        The SQL type the value is set as.
     */
    protected void setParameter(int parameterIndex, Object value, int sqlType) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, value, sqlType);
        checkIfOpen();
        // The accepted range is 1..length. With two parameters, index 0 or 3 throws
        // INVALID_PARAM_INDEX and leaves the slots unchanged.
        if (1 > parameterIndex || parameterIndex > m_parameters.length) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_PARAM_INDEX,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(parameterIndex));
        }
        // A fresh wrapper on each call means that copies already queued by addBatch keep their old
        // values.
        DataWrapper data = new DataWrapper();
        data.setData(sqlType, value);
        m_parameters[parameterIndex - 1] = data;
    }

    /**
     * Binds x converted to targetSqlType.
     *
     * @param scaleOrLength The scale of DECIMAL and NUMERIC values; ignored for other types.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        Object value;
        try {
            // A value TypeConverter cannot turn into the target type becomes a DATA error quoting
            // the index and the target's Java class name.
            value = TypeConverter.convert(x, targetSqlType, m_warningListener);
        } catch (IncorrectTypeException e) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.PARAM_OBJECT_MISMATCH,
                m_warningListener, ExceptionType.DATA, String.valueOf(parameterIndex),
                TypeConverter.getJavaClassName(targetSqlType));
        }
        // Only a BigDecimal bound as DECIMAL or NUMERIC is rescaled, rounding half up. For
        // example, 2.345 with scale 2 becomes 2.35, and with scale 0 becomes 2. Every other type
        // ignores scaleOrLength.
        if (value instanceof BigDecimal && (Types.DECIMAL == targetSqlType || Types.NUMERIC == targetSqlType)) {
            value = ((BigDecimal) value).setScale(scaleOrLength, RoundingMode.HALF_UP);
        }
        setParameter(parameterIndex, value, targetSqlType);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        Object value;
        try {
            value = TypeConverter.convert(x, targetSqlType, m_warningListener);
        } catch (IncorrectTypeException e) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.PARAM_OBJECT_MISMATCH,
                m_warningListener, ExceptionType.DATA, String.valueOf(parameterIndex),
                TypeConverter.getJavaClassName(targetSqlType));
        }
        setParameter(parameterIndex, value, targetSqlType);
    }

    /** Binds x as the SQL type of its class (TypeConverter.getSqlType); null binds NULL. */
    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        // A class that TypeConverter maps to OTHER is refused with INVALID_PARAM_OBJECT before any
        // conversion. Any other value continues through the converting three-argument setObject.
        int sqlType = (null == x) ? Types.NULL : TypeConverter.getSqlType(x);
        if (Types.OTHER == sqlType) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_PARAM_OBJECT,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(parameterIndex));
        }
        setObject(parameterIndex, x, sqlType);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        setParameter(parameterIndex, null, sqlType);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        // The type name plays no part, so this call binds exactly as the two-argument form does.
        setParameter(parameterIndex, null, sqlType);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        setParameter(parameterIndex, x, Types.BOOLEAN);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        // Byte, short and int values are widened to long, so each one binds a Long tagged with its
        // own narrower type code.
        setParameter(parameterIndex, (long) x, Types.TINYINT);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        setParameter(parameterIndex, (long) x, Types.SMALLINT);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        setParameter(parameterIndex, (long) x, Types.INTEGER);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        setParameter(parameterIndex, x, Types.BIGINT);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        setParameter(parameterIndex, x, Types.REAL);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        setParameter(parameterIndex, x, Types.DOUBLE);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        setParameter(parameterIndex, x, Types.DECIMAL);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        setParameter(parameterIndex, x, Types.VARCHAR);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        // Binds as VARCHAR, the same as setString.
        setParameter(parameterIndex, value, Types.VARCHAR);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        setParameter(parameterIndex, x, Types.VARBINARY);
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        setParameter(parameterIndex, x, Types.DATE);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        setParameter(parameterIndex, x, Types.TIME);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        setParameter(parameterIndex, x, Types.TIMESTAMP);
    }

    /** @return x as the local date-time showing x's wall-clock time in cal's time zone. */
    private static Timestamp fromCalendar(java.util.Date x, int nanos, Calendar cal) {
        // floorDiv drops the sub-second milliseconds, and the nanos argument supplies the fraction
        // instead. It rounds down before the epoch: -1500 ms becomes -2000, not -1000.
        return new TimestampTz(Math.floorDiv(x.getTime(), 1000L) * 1000L, nanos, cal).getAdjustedTimestamp();
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        // A null value or a null calendar binds x unchanged. Otherwise only the date part of the
        // adjusted timestamp is kept.
        setDate(parameterIndex, (null == x || null == cal) ? x
            : Date.valueOf(fromCalendar(x, 0, cal).toLocalDateTime().toLocalDate()));
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        // Nanos are passed as 0 and the milliseconds are floored, so any fraction of a second in x
        // is dropped before the time part is taken.
        setTime(parameterIndex, (null == x || null == cal) ? x
            : Time.valueOf(fromCalendar(x, 0, cal).toLocalDateTime().toLocalTime()));
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        // The milliseconds are floored to whole seconds and getNanos supplies the fraction, so the
        // fraction is counted once and not twice.
        setTimestamp(parameterIndex, (null == x || null == cal) ? x : fromCalendar(x, x.getNanos(), cal));
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        // Arrays go through the converting setObject, so TypeConverter decides whether x is
        // accepted for ARRAY.
        setObject(parameterIndex, x, Types.ARRAY);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // This and each setter below that takes a stream, reader, LOB, Ref, URL, RowId or SQLXML
        // throw a FEATURE_NOT_IMPLEMENTED error from notCapable.
        throw notCapable();
    }

    @Override
    @Deprecated
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw notCapable();
    }

    protected SQLException notCapable() {
        // Builds the error without throwing it, so each caller throws it itself.
        return ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
            ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    @Override
    public void clearParameters() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Every slot becomes unset again, while queued batch sets keep their own copies.
        Arrays.fill(m_parameters, null);
    }

    // ======== Execution ========

    @Override
    public boolean execute() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            executePrepared();
            return moveToNextResult();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        try {
            // A false return means the first result is not a result set. The statement has already
            // run when NO_RESULTSET_GENERATED is thrown.
            if (!execute()) {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.NO_RESULTSET_GENERATED,
                    m_warningListener, ExceptionType.NON_TRANSIENT);
            }
            return getResultSet();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public int executeUpdate() throws SQLException {
        // A count above Integer.MAX_VALUE reports 2147483647 instead of wrapping.
        return (int) Math.min(Integer.MAX_VALUE, executeAnyUpdate());
    }

    /** Adds a copy of the parameters set now to the batch. */
    @Override
    public void addBatch() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // clone copies the slot references but not the wrappers. That is enough because
        // setParameter never changes a wrapper in place, so later sets or clearParameters leave
        // this copy intact.
        m_parameterSets.add(m_parameters.clone());
    }

    @Override
    public void clearBatch() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        m_parameterSets.clear();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        try {
            BatchExecResult result = executePreparedAnyBatch();
            // No queued sets gives an empty array. On success the outcomes are passed, and on a
            // conversion failure null results are passed with only the error list.
            long[] counts = (BatchExecResult.BATCH_EXEC_NO_BATCHES == result) ? new long[0]
                : processLargeBatchResults(BatchExecResult.BATCH_EXEC_SUCCEEDED == result
                    ? m_queryExecutor.getResults() : null, getBatchParamConversionErrors(), BatchType.MULTI_PARAM_SET);
            int[] updateCounts = new int[counts.length];
            for (int i = 0; i < counts.length; ++i) {
                // Each long count is clamped separately before narrowing, as executeUpdate does.
                updateCounts[i] = (int) Math.min(Integer.MAX_VALUE, counts[i]);
            }
            return updateCounts;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /** A prepared statement runs its own SQL only. */
    private SQLException invalidAction() throws SQLException {
        // checkIfOpen runs first, so whatever it reports for a closed statement takes precedence
        // over INVALID_STMT_ACTION.
        checkIfOpen();
        return ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener,
            ExceptionType.NON_TRANSIENT);
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        throw invalidAction();
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        throw invalidAction();
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        throw invalidAction();
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        throw invalidAction();
    }
}
