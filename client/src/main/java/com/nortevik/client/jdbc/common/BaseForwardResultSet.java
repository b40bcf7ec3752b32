/*
 * Implements the parts of a JDBC result set that need no data-engine call: the open check, label
 * lookup, cursor-position queries, the fixed type answers and the update entry points. A
 * label-based getter or updater resolves its label through findColumn into a 1-based index and
 * then calls the index overload. findColumn relies on the subclass's initializeColumnsIfNeeded to
 * load m_resultSetColumns before the label map is built from them. Most public methods call
 * checkIfOpen first, so m_isClosed gates them. getRow, isFirst and isAfterLast only read the
 * cursor counters; nothing in this class advances them. Each supported updateXxx funnels into
 * updateColumn, which refuses the write here, while stream, LOB and similar updates throw
 * DRIVER_NOT_CAPABLE directly.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.utilities.NameToIndexMap;
import com.nortevik.client.jdbc.common.utilities.WrapperUtilities;
import com.nortevik.client.jdbc.interfaces.IndexedJDBCDataSource;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.JDBCVersion;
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
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The parts of a forward-only JDBC ResultSet that do not depend on the data engine API: state, column
 * lookup by label, cursor rules, the label variants of the getters and the update methods (read-only
 * here: each updateXxx goes to {@link #updateColumn}, which an updatable subclass overrides).
 *
 * @param <P> The type of the parent statement.
 * @param <R> The type of the data engine result set read.
 */
public abstract class BaseForwardResultSet<P, R> implements ResultSet, IndexedJDBCDataSource {
    protected P m_parentStatement;
    protected R m_resultSet;
    protected ILogger m_logger;
    /**
     * Every exception built here through ExceptionConverter is given this listener, and
     * getWarnings and clearWarnings read and reset it.
     */
    protected SWarningListener m_warningListener;
    protected JDBCVersion m_jdbcVersion;
    protected SResultSetMetaData m_resultMetaData;
    /**
     * Null until initializeColumnsIfNeeded loads it; checkIfValidColumnNumber and
     * initializeColumnNameMap call that method before reading the list.
     */
    protected List<? extends IColumn> m_resultSetColumns;
    /**
     * Nothing in this class sets it to true. While it is true, checkIfOpen makes most methods here
     * throw RESULTSET_CLOSED. isClosed, unwrap, isWrapperFor, the cursor moves and the not-capable
     * getters and updates do not check it.
     */
    protected boolean m_isClosed;
    /**
     * Returned by wasNull; nothing in this class writes it, so it holds whatever the getters of a
     * subclass last stored.
     */
    protected boolean m_wasNull;
    /** The 1-based number of the current row; 0 before the first row and after the last. */
    protected long m_currentRow;
    /**
     * Read only by isAfterLast, which also needs m_fetchedRows above 0 before it reports true.
     */
    protected boolean m_isAfterLast;
    /** The number of rows read so far. */
    protected long m_fetchedRows;
    /**
     * Returned by getFetchSize; nothing in this class assigns it, so it stays 0 unless a subclass
     * sets it.
     */
    protected int m_fetchSize;
    /**
     * Built lazily by initializeColumnNameMap, in this class only on the first findColumn call;
     * null until then.
     */
    private NameToIndexMap m_columnNameMap;

    /**
     * @param logger          The logger.
     * @param warningListener Collects this result set's warnings.
     */
    protected BaseForwardResultSet(ILogger logger, SWarningListener warningListener) {
        // Only the logger and listener are set here. Columns, metadata, the closed flag and the
        // cursor counters start at their Java defaults (null, false, 0) until subclass code fills
        // them.
        m_logger = logger;
        m_warningListener = warningListener;
    }

    /** Loads the result columns (m_resultSetColumns) and the label map when not done yet. */
    public abstract void initializeColumnsIfNeeded() throws SQLException;

    public ILogger getLogger() {
        return m_logger;
    }

    @Override
    public IWarningListener getWarningListener() {
        return m_warningListener;
    }

    protected List<? extends IColumn> getResultSetColumns() {
        return m_resultSetColumns;
    }

    protected ResultSetMetaData getResultSetMetaData() {
        return m_resultMetaData;
    }

    protected void setResultSetMetadata(SResultSetMetaData metaData) {
        m_resultMetaData = metaData;
    }

    /** Builds the (case-insensitive) column label to index map from the result columns. */
    protected void initializeColumnNameMap() throws SQLException {
        // Loading the columns first keeps the map from being built over a null list; a subclass
        // that already loaded them skips the call.
        if (null == m_resultSetColumns) {
            initializeColumnsIfNeeded();
        }
        // Each column is keyed by getLabel, in list order. findColumn treats the map's 0 as "not
        // found" and returns any other value as the 1-based column index.
        m_columnNameMap = new NameToIndexMap(m_resultSetColumns, new NameToIndexMap.NameGetter<IColumn>() {
            @Override
            public String getName(IColumn column) {
                return column.getLabel();
            }
        });
    }

    protected void checkIfOpen() throws SQLException {
        // Called at the start of most public methods, so a closed result set fails with a
        // non-transient RESULTSET_CLOSED before any column, cursor or warning work.
        if (m_isClosed) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.RESULTSET_CLOSED,
                m_warningListener, ExceptionType.NON_TRANSIENT);
        }
    }

    protected void checkIfValidColumnNumber(int column) throws SQLException {
        // Loads the columns so the size check below has a list to read, even when no getter has
        // run yet.
        initializeColumnsIfNeeded();
        // Accepts 1 through the column count. With 3 columns, 1, 2 and 3 pass, while 0, 4 or a
        // negative index throw INVALID_COLUMN_INDEX with the number as the message argument.
        if (1 > column || column > m_resultSetColumns.size()) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_COLUMN_INDEX,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(column));
        }
    }

    /** Throws the error of an operation a forward-only or read-only result set does not allow. */
    protected SQLException notAllowed(JDBCMessageKey key) {
        // The exception is returned, not thrown, so callers write "throw notAllowed(...)" and the
        // statement ends the method for the compiler.
        return ExceptionConverter.getInstance().toSQLException(key, m_warningListener, ExceptionType.NON_TRANSIENT);
    }

    protected SQLException notCapable() {
        // Differs from notAllowed in its exception type: FEATURE_NOT_IMPLEMENTED for features the
        // driver does not offer, not NON_TRANSIENT for operations this result set's type forbids.
        return ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
            ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    // ======== Columns, cursor, state ========

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel);
        // The open check comes first, so a closed result set reports RESULTSET_CLOSED even for an
        // unknown label.
        checkIfOpen();
        // The map is built on first use only, so a result set read purely by index never pays for
        // it.
        if (null == m_columnNameMap) {
            initializeColumnNameMap();
        }
        // A null label maps to 0 and takes the same INVALID_COLUMN_NAME path as an unknown label,
        // without reaching getIndex.
        int index = (null == columnLabel) ? 0 : m_columnNameMap.getIndex(columnLabel);
        if (0 == index) {
            // The failing label is passed as the message argument, so the error names it.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_COLUMN_NAME,
                m_warningListener, ExceptionType.NON_TRANSIENT, columnLabel);
        }
        return index;
    }

    @Override
    public boolean wasNull() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Only meaningful right after a getter on the current row; this class does not clear the
        // flag when the cursor moves.
        return m_wasNull;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // The warnings come from the shared listener, so they include those recorded while
        // building exceptions through it.
        return m_warningListener.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Clears the listener itself, so any other holder of the same listener loses its warnings
        // as well.
        m_warningListener.clear();
    }

    @Override
    public boolean isClosed() throws SQLException {
        // No open check, so callers can ask after close without getting an exception.
        return m_isClosed;
    }

    @Override
    public int getRow() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Clamps the long counter into the int that JDBC requires: a current row of 3,000,000,000
        // comes back as 2,147,483,647 instead of wrapping to a negative number.
        return (int) Math.min(Integer.MAX_VALUE, m_currentRow);
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // The m_fetchedRows test keeps an empty result set from ever reporting after-last. With
        // zero rows read it returns false even when m_isAfterLast is set.
        return m_isAfterLast && 0 < m_fetchedRows;
    }

    @Override
    public boolean isFirst() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // True only while row 1 is current. Before the first move and after the end the counter is
        // 0, so isFirst is false there.
        return 1 == m_currentRow;
    }

    @Override
    public void beforeFirst() throws SQLException {
        // Each of the seven positioning methods from here through previous throws
        // INVALID_CURSOR_TRANSITION without an open check, so a closed result set reports this
        // error rather than RESULTSET_CLOSED.
        throw notAllowed(JDBCMessageKey.INVALID_CURSOR_TRANSITION);
    }

    @Override
    public void afterLast() throws SQLException {
        throw notAllowed(JDBCMessageKey.INVALID_CURSOR_TRANSITION);
    }

    @Override
    public boolean first() throws SQLException {
        throw notAllowed(JDBCMessageKey.INVALID_CURSOR_TRANSITION);
    }

    @Override
    public boolean last() throws SQLException {
        throw notAllowed(JDBCMessageKey.INVALID_CURSOR_TRANSITION);
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        throw notAllowed(JDBCMessageKey.INVALID_CURSOR_TRANSITION);
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        throw notAllowed(JDBCMessageKey.INVALID_CURSOR_TRANSITION);
    }

    @Override
    public boolean previous() throws SQLException {
        throw notAllowed(JDBCMessageKey.INVALID_CURSOR_TRANSITION);
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, direction);
        checkIfOpen();
        // Only FETCH_FORWARD is accepted, and because it is the only direction nothing is stored.
        // FETCH_REVERSE or FETCH_UNKNOWN throws UNKNOWN_FETCH_DIRECTION with the value in the
        // message. A closed result set fails at the open check first.
        if (FETCH_FORWARD != direction) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.UNKNOWN_FETCH_DIRECTION,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(direction));
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        checkIfOpen();
        // Always forward, matching the only value setFetchDirection accepts.
        return FETCH_FORWARD;
    }

    @Override
    public int getFetchSize() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Reports the stored field only; this class never checks that the value matches how many
        // rows a read actually returns.
        return m_fetchSize;
    }

    @Override
    public int getType() throws SQLException {
        checkIfOpen();
        // These answers are fixed in this class. A subclass that overrides updateColumn to allow
        // writes still reports CONCUR_READ_ONLY unless it also overrides getConcurrency.
        return TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() throws SQLException {
        checkIfOpen();
        return CONCUR_READ_ONLY;
    }

    @Override
    public int getHoldability() throws SQLException {
        checkIfOpen();
        // The holdability is a constant here; nothing in this class closes the result set on
        // commit.
        return CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        checkIfOpen();
        // No row can be changed through this class, so rowUpdated, rowInserted and rowDeleted all
        // answer false once the open check passes.
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        checkIfOpen();
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        checkIfOpen();
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Delegates to WrapperUtilities with this object and has no open check, so unwrapping also
        // works after close.
        return WrapperUtilities.unwrap(iface, this);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    // ======== Getters without a data engine counterpart ========

    @Override
    @Deprecated
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        // These getters throw DRIVER_NOT_CAPABLE without an open or column check, so the same
        // error comes back for any index and whether or not the result set is closed.
        throw notCapable();
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw notCapable();
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        throw notCapable();
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        throw notCapable();
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        throw notCapable();
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw notCapable();
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        throw notCapable();
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        throw notCapable();
    }

    // ======== Getters by label ========

    @Override
    public String getString(String columnLabel) throws SQLException {
        // Each label getter resolves the label with findColumn, which checks the open state and
        // may build the label map, then calls the index overload. An unknown label fails with
        // INVALID_COLUMN_NAME before the index getter runs.
        return getString(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        // The deprecated scale argument is passed through unchanged to the index overload, which
        // does any rounding.
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        // In this class the index overload always throws DRIVER_NOT_CAPABLE. Because findColumn
        // runs first, a closed result set or unknown label reports RESULTSET_CLOSED or
        // INVALID_COLUMN_NAME instead.
        return getUnicodeStream(findColumn(columnLabel));
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        // The type map goes to the index overload as given; null or an empty map is not
        // special-cased here.
        return getObject(findColumn(columnLabel), map);
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        // Like the other label variants of not-capable getters, the lookup errors from findColumn
        // take precedence over DRIVER_NOT_CAPABLE.
        return getRef(findColumn(columnLabel));
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        return getArray(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    // ======== Updates: all go to updateColumn (read-only here) ========

    /**
     * Sets the value of a column of the current row. A read-only result set refuses it.
     *
     * @param column  1-based column index.
     * @param value   The value, null for NULL.
     * @param sqlType The SQL type of value (java.sql.Types).
     */
    protected void updateColumn(int column, Object value, int sqlType) throws SQLException {
        // The single path for every supported update. An updatable subclass overrides it and
        // receives the value already boxed together with a java.sql.Types code.
        LogUtilities.logFunctionEntrance(m_logger, column, value, sqlType);
        checkIfOpen();
        // The order sets which error wins. On a closed result set RESULTSET_CLOSED comes first,
        // then a bad index such as 0 gives INVALID_COLUMN_INDEX, and only a valid index on an open
        // result set reaches the read-only refusal.
        checkIfValidColumnNumber(column);
        throw notAllowed(JDBCMessageKey.INVALID_READONLY_ACTION);
    }

    /** Rows cannot be written through this result set. */
    protected SQLException readOnly() throws SQLException {
        // Checks the open state first, so a closed result set throws RESULTSET_CLOSED from here.
        // Otherwise the read-only error is returned for the caller to throw.
        checkIfOpen();
        return notAllowed(JDBCMessageKey.INVALID_READONLY_ACTION);
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        // An explicit NULL arrives as a null value with Types.NULL, so an overriding updateColumn
        // can tell it apart from a typed value by its code.
        updateColumn(columnIndex, null, Types.NULL);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        updateColumn(columnIndex, x, Types.BOOLEAN);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        // byte, short and int are widened to long before boxing, so updateColumn gets a Long for
        // each integer update and the sqlType records the width: updateByte(2, (byte) 7) becomes
        // updateColumn(2, 7L, Types.TINYINT).
        updateColumn(columnIndex, (long) x, Types.TINYINT);
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        updateColumn(columnIndex, (long) x, Types.SMALLINT);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        updateColumn(columnIndex, (long) x, Types.INTEGER);
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        // A long needs no widening; it arrives as a Long tagged BIGINT, like the narrower integer
        // types but with its own code.
        updateColumn(columnIndex, x, Types.BIGINT);
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        // float keeps its own boxed type, Float with REAL, and double below becomes Double with
        // DOUBLE; neither is widened the way the integer types are.
        updateColumn(columnIndex, x, Types.REAL);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        updateColumn(columnIndex, x, Types.DOUBLE);
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        updateColumn(columnIndex, x, Types.DECIMAL);
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        updateColumn(columnIndex, x, Types.VARCHAR);
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        // Uses the same VARCHAR code as updateString, so an overriding updateColumn cannot tell a
        // national-character update from a plain one.
        updateColumn(columnIndex, x, Types.VARCHAR);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        updateColumn(columnIndex, x, Types.VARBINARY);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        updateColumn(columnIndex, x, Types.DATE);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        updateColumn(columnIndex, x, Types.TIME);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        updateColumn(columnIndex, x, Types.TIMESTAMP);
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        // The SQL type is chosen by TypeConverter from the value, so the value's runtime class,
        // not a caller-given type, decides the code.
        updateColumn(columnIndex, x, TypeConverter.getSqlType(x));
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        // Only a BigDecimal is rescaled, with HALF_UP: 2.345 with scale 2 becomes 2.35, and 2.5
        // with scale 3 becomes 2.500. Any other object passes through unchanged and scaleOrLength
        // is ignored. The rescale happens before updateColumn, so it also runs on the read-only
        // path before the refusal.
        updateObject(columnIndex, (x instanceof BigDecimal)
            ? ((BigDecimal) x).setScale(scaleOrLength, RoundingMode.HALF_UP) : x);
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        updateColumn(columnIndex, x, Types.ARRAY);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        // Stream updates throw DRIVER_NOT_CAPABLE at once, before any open or column check, and do
        // not go through updateColumn. Overriding updateColumn therefore does not enable them.
        throw notCapable();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        // Ref, LOB, RowId and SQLXML updates are refused the same way, by direct throws that skip
        // updateColumn.
        throw notCapable();
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        throw notCapable();
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        // Label updates resolve the column with findColumn and forward to the index overload. A
        // closed result set or unknown label fails there, before updateColumn or notCapable is
        // reached.
        updateNull(findColumn(columnLabel));
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        updateBoolean(findColumn(columnLabel), x);
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        updateByte(findColumn(columnLabel), x);
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        updateShort(findColumn(columnLabel), x);
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        updateInt(findColumn(columnLabel), x);
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        updateLong(findColumn(columnLabel), x);
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        updateFloat(findColumn(columnLabel), x);
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        updateDouble(findColumn(columnLabel), x);
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        updateString(findColumn(columnLabel), x);
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        updateNString(findColumn(columnLabel), x);
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateBytes(findColumn(columnLabel), x);
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        updateDate(findColumn(columnLabel), x);
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        updateTime(findColumn(columnLabel), x);
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnLabel), x);
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        // The scale goes along unchanged, so the BigDecimal rounding of the index overload also
        // applies to label updates.
        updateObject(findColumn(columnLabel), x, scaleOrLength);
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        updateArray(findColumn(columnLabel), x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        // For the not-capable label updates from here on, lookup errors from findColumn come
        // before DRIVER_NOT_CAPABLE, so an unknown label is reported as such.
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), reader, length);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), reader);
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        updateRef(findColumn(columnLabel), x);
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        updateBlob(findColumn(columnLabel), inputStream, length);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        updateBlob(findColumn(columnLabel), inputStream);
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        updateClob(findColumn(columnLabel), reader, length);
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        updateClob(findColumn(columnLabel), reader);
    }

    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        updateNClob(findColumn(columnLabel), nClob);
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        updateNClob(findColumn(columnLabel), reader, length);
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        updateNClob(findColumn(columnLabel), reader);
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        updateRowId(findColumn(columnLabel), x);
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        updateSQLXML(findColumn(columnLabel), xmlObject);
    }

    @Override
    public void insertRow() throws SQLException {
        // Each of the seven row operations throws through readOnly. A closed result set reports
        // RESULTSET_CLOSED, and an open one INVALID_READONLY_ACTION, with no column check.
        throw readOnly();
    }

    @Override
    public void updateRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void deleteRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void refreshRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        throw readOnly();
    }

    /**
     * Moving to the insert row is refused like the other row operations, so no insert row ever
     * exists for later updates to fill.
     */
    @Override
    public void moveToInsertRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        // Refused even though the cursor never leaves the current row here, so callers cannot use
        // it as a harmless reset.
        throw readOnly();
    }
}
