/*
 * Reads a data engine result set one row at a time, forward only, as a JDBC result set. next moves
 * the engine cursor and counts rows until the statement's row limit or the engine's end is
 * reached. Each getter goes through getValue, which checks the cursor, reads the cell into a
 * DataWrapper capped at the maximum field size and records wasNull. getValueAs then converts the
 * cell with TypeConverter, and the typed getters narrow or unbox it. The cursor state
 * m_currentRow, m_fetchedRows and m_isAfterLast is shared by next, isBeforeFirst, isLast and
 * getValue, and close ends every later call.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IDriver;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.conversion.TypeConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Forward-only, read-only JDBC ResultSet over a data engine result set ({@link IResultSet}): moves its
 * cursor, reads each value as a {@link DataWrapper} and converts it for the getter asked
 * ({@link TypeConverter}). Honours the statement's maximum row count and field size.
 */
public abstract class SForwardResultSet extends BaseForwardResultSet<SStatement, IResultSet> {
    /**
     * Row limit taken from the statement; 0 means no limit, and next stops returning rows once
     * m_fetchedRows reaches it.
     */
    private final long m_maxRows;
    /**
     * Size cap passed to getData for each cell; 0 means the whole value is read.
     */
    private final int m_maxFieldSize;

    /**
     * @param statement The statement that created this result set; null for result sets of arrays and
     *                  metadata.
     * @param resultSet The data engine result set; null for a result set without rows.
     * @param logger    The logger.
     */
    public SForwardResultSet(SStatement statement, IResultSet resultSet, ILogger logger) throws SQLException {
        // The listener is built in a static helper because the super call must come first, before
        // any field is set.
        super(logger, createWarningListener(statement));
        m_parentStatement = statement;
        m_resultSet = resultSet;
        // Without a statement both limits are 0, so array and metadata result sets are never cut
        // short.
        m_maxRows = (null == statement) ? 0 : statement.getMaxRowsLimit();
        m_maxFieldSize = (null == statement) ? 0 : statement.getMaxFieldSizeLimit();
    }

    /** @return A warning listener with the statement's message source, or the DSI driver's. */
    private static SWarningListener createWarningListener(SStatement statement) {
        // With no statement or no statement listener, the driver singleton's message source and
        // locale are used; with no driver, the listener gets neither.
        IWarningListener parent = (null == statement) ? null : statement.getWarningListener();
        if (null != parent) {
            return new SWarningListener(parent.getMessageSource(), parent.getLocale());
        }
        IDriver driver = DSIDriverSingleton.getInstance();
        return (null == driver) ? new SWarningListener(null, null)
            : new SWarningListener(driver.getMessageSource(), driver.getLocale());
    }

    /**
     * Creates the JDBC array of an ARRAY value; JDBC version subclasses create theirs.
     */
    protected SArray createArrayResult(IArray array) throws SQLException {
        // In this class getArray fails for any non-NULL array value, since it ends here.
        throw notCapable();
    }

    /** @return The DSI connection the values belong to; null when there is no parent statement. */
    protected IConnection getParentConnection() throws SQLException {
        return (null == m_parentStatement) ? null : m_parentStatement.getParentConnection().getDSIConnection();
    }

    @Override
    public void initializeColumnsIfNeeded() throws SQLException {
        // The column list is read only once; later calls reuse it until something resets the
        // field.
        if (null == m_resultSetColumns) {
            try {
                initializeResultSetColumns();
            } catch (ErrorException e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
    }

    /** Reads the result columns from the data engine result set. */
    protected void initializeResultSetColumns() throws ErrorException, SQLException {
        try {
            // A null engine result set gives an empty column list, so the result set has zero
            // columns.
            m_resultSetColumns = (null == m_resultSet) ? new ArrayList<IColumn>() : m_resultSet.getSelectColumns();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    // ======== Cursor and state ========

    @Override
    public boolean next() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            checkIfOpen();
            // Warnings from the previous row are dropped, so the listener holds only what this
            // move and its reads raise.
            m_warningListener.clear();
            // The order matters: the null, after-last and row-limit tests short-circuit before
            // moveToNextRow, so the engine is never moved past the limit. With m_maxRows 2, two
            // calls return true; the third sees m_fetchedRows 2 >= 2 and returns false without
            // reading a third row.
            if (null == m_resultSet || m_isAfterLast || (0 < m_maxRows && m_fetchedRows >= m_maxRows)
                || !m_resultSet.moveToNextRow()) {
                // After the first false, m_isAfterLast keeps every later next false without
                // touching the engine, and the 0 row makes getValue report after-last.
                m_isAfterLast = true;
                m_currentRow = 0;
                return false;
            }
            // The current row is 1-based and equals the number of rows fetched so far.
            m_currentRow = ++m_fetchedRows;
            return true;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            checkIfOpen();
            // True only before the first successful next. If the engine cannot tell whether rows
            // remain, rows are assumed to exist; a null result set is never before first.
            return 0 == m_fetchedRows && !m_isAfterLast && null != m_resultSet
                && (!m_resultSet.supportsHasMoreRows() || m_resultSet.hasMoreRows());
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public boolean isLast() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            checkIfOpen();
            // Before the first row and after the last, the cursor is on no row, so it is not the
            // last.
            if (0 == m_currentRow) {
                return false;
            }
            // Once the row limit is reached, the current row is the last one this result set will
            // return, even if the engine holds more.
            if (0 < m_maxRows && m_fetchedRows >= m_maxRows) {
                return true;
            }
            // Without hasMoreRows the answer cannot be known without moving the cursor, so the
            // call is refused.
            if (!m_resultSet.supportsHasMoreRows()) {
                throw notCapable();
            }
            return !m_resultSet.hasMoreRows();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, rows);
            checkIfOpen();
            // Zero is accepted; only negative sizes are rejected, as a non-transient error naming
            // the value.
            if (0 > rows) {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FETCH_SIZE,
                    m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(rows));
            }
            // The size is kept even when there is no engine result set to pass it to.
            m_fetchSize = rows;
            if (null != m_resultSet) {
                m_resultSet.setFetchSize(rows);
            }
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public Statement getStatement() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        return m_parentStatement;
    }

    @Override
    public String getCursorName() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        return (null == m_parentStatement) ? null : m_parentStatement.getCursorName(this);
    }

    /** Closes the data engine result set (and its server operation) and tells the statement. */
    @Override
    public void close() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        // close can be called more than once; only the first call closes the engine result set and
        // notifies the statement.
        if (m_isClosed) {
            return;
        }
        // The flag is set before the engine close, so if that throws the result set still counts
        // as closed and a second close does nothing.
        m_isClosed = true;
        if (null != m_resultSet) {
            m_resultSet.close();
        }
        if (null != m_parentStatement) {
            m_parentStatement.onResultSetClosed(this);
        }
    }

    // ======== Values ========

    /**
     * @param column 1-based column index.
     * @return The value of the column in the current row (null for NULL, which wasNull then reports).
     */
    protected Object getValue(int column) throws SQLException {
        checkIfOpen();
        checkIfValidColumnNumber(column);
        // m_currentRow is 0 both before the first row and after the last; m_isAfterLast picks
        // which error is raised.
        if (0 == m_currentRow) {
            throw notAllowed(m_isAfterLast ? JDBCMessageKey.CURSOR_AFTER_LAST_ROW
                : JDBCMessageKey.CURSOR_BEFORE_FIRST_ROW);
        }
        DataWrapper data = new DataWrapper();
        try {
            // With m_maxFieldSize 100, at most 100 units are read from offset 0; with 0,
            // RETRIEVE_ALL_DATA asks for the whole value.
            long maxSize = (0 < m_maxFieldSize) ? m_maxFieldSize : IResultSet.RETRIEVE_ALL_DATA;
            // JDBC columns are 1-based and the engine's are 0-based, so column 1 reads engine
            // column 0.
            m_resultSet.getData(column - 1, 0, maxSize, data);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
        // wasNull is overwritten on each read, so it reflects only the most recent getter.
        m_wasNull = data.isNull();
        return data.getObject();
    }

    /**
     * @return The value of the column converted to sqlType's Java form; typeName names the type asked
     *         for in the error when it cannot be converted.
     */
    private Object getValueAs(int column, int sqlType, String typeName) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, column);
        Object value = getValue(column);
        try {
            return TypeConverter.convert(value, sqlType, m_warningListener);
        } catch (IncorrectTypeException e) {
            // A value that cannot become the asked type raises a DATA error naming the column
            // number and the Java type the caller asked for.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_COLUMN_TYPE,
                m_warningListener, ExceptionType.DATA, String.valueOf(column), typeName);
        }
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        return (String) getValueAs(columnIndex, Types.VARCHAR, "String");
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        // NULL, and any converted value that is not Boolean.TRUE, reads as false.
        return Boolean.TRUE.equals(getValueAs(columnIndex, Types.BOOLEAN, "boolean"));
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        // All integer getters receive a Long from the converter and narrow it; byteValue keeps
        // only the low 8 bits of whatever Long comes back.
        Long value = (Long) getValueAs(columnIndex, Types.TINYINT, "byte");
        // NULL reads as 0, which the caller tells apart from a real 0 through wasNull.
        return (null == value) ? 0 : value.byteValue();
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        Long value = (Long) getValueAs(columnIndex, Types.SMALLINT, "short");
        return (null == value) ? 0 : value.shortValue();
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        Long value = (Long) getValueAs(columnIndex, Types.INTEGER, "int");
        return (null == value) ? 0 : value.intValue();
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        Long value = (Long) getValueAs(columnIndex, Types.BIGINT, "long");
        return (null == value) ? 0 : value;
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        Float value = (Float) getValueAs(columnIndex, Types.REAL, "float");
        return (null == value) ? 0 : value;
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        Double value = (Double) getValueAs(columnIndex, Types.DOUBLE, "double");
        return (null == value) ? 0 : value;
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return (BigDecimal) getValueAs(columnIndex, Types.DECIMAL, "BigDecimal");
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal value = getBigDecimal(columnIndex);
        // HALF_UP rounding: 2.345 with scale 2 gives 2.35, and a larger scale pads with zeros.
        return (null == value) ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        return (byte[]) getValueAs(columnIndex, Types.VARBINARY, "byte[]");
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        return (Date) getValueAs(columnIndex, Types.DATE, "Date");
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        return (Time) getValueAs(columnIndex, Types.TIME, "Time");
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return (Timestamp) getValueAs(columnIndex, Types.TIMESTAMP, "Timestamp");
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return TypeConverter.inCalendar(getDate(columnIndex), cal);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return TypeConverter.inCalendar(getTime(columnIndex), cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return TypeConverter.inCalendar(getTimestamp(columnIndex), cal);
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        // The whole string is encoded at once; characters US-ASCII cannot hold are replaced by the
        // charset's replacement byte.
        return (null == value) ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        byte[] value = getBytes(columnIndex);
        // The stream covers bytes already read in full, so it is bounded by the maximum field
        // size.
        return (null == value) ? null : new ByteArrayInputStream(value);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        return (null == value) ? null : new StringReader(value);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        // Java strings already hold any national character, so the N variants return the same as
        // the plain ones.
        return getCharacterStream(columnIndex);
    }

    /**
     * @return The value in the Java class of the column's type (JDBC: Integer for TINYINT, SMALLINT
     *         and INTEGER, Long, Float, Double, BigDecimal, Boolean, String, byte[], Date, Time,
     *         Timestamp, Array).
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        checkIfOpen();
        checkIfValidColumnNumber(columnIndex);
        // The declared column type, not the cell's value, selects the Java class; this needs the
        // column list to be loaded.
        int type = m_resultSetColumns.get(columnIndex - 1).getTypeMetadata().getType();
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                // TINYINT, SMALLINT and INTEGER all convert as INTEGER and come back as Integer,
                // so a TINYINT column with 7 gives Integer 7.
                Long value = (Long) getValueAs(columnIndex, Types.INTEGER, "Integer");
                return (null == value) ? null : Integer.valueOf(value.intValue());
            case Types.ARRAY:
                // Arrays go through getArray, so NULL stays null and a JDBC version subclass
                // builds the array object.
                return getArray(columnIndex);
            default:
                // Every other type converts to the column's own type, and the error names the Java
                // class TypeConverter reports for it.
                return getValueAs(columnIndex, type, TypeConverter.getJavaClassName(type));
        }
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        // A null or empty map means the default type mapping; any custom mapping is refused.
        if (null != map && !map.isEmpty()) {
            throw notCapable();
        }
        return getObject(columnIndex);
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        Object value = getValueAs(columnIndex, Types.ARRAY, "Array");
        // Converting to ARRAY yields the engine's IArray, which createArrayResult wraps; NULL
        // stays null without calling it.
        return (null == value) ? null : createArrayResult((IArray) value);
    }
}
