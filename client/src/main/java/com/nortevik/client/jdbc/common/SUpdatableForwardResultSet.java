package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.conversion.TypeConverter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A forward-only CONCUR_UPDATABLE ResultSet: the updateXxx methods convert the value to the column's
 * type and keep it for the current row (the getters then return it) until the cursor moves or the
 * updates are canceled. The servers cannot change rows through a result set, so updateRow, insertRow
 * and deleteRow are refused.
 */
public abstract class SUpdatableForwardResultSet extends com.nortevik.client.jdbc.common.future.SForwardResultSet {
    /** The values updated on the current row, by 0-based column (null where none was). */
    protected List<DataWrapper> m_updateValues;
    /** Whether a value of the current row was updated. */
    protected boolean m_hasUpdateValues;

    /**
     * @param parent    The statement (or other parent) that created this result set.
     * @param resultSet The data engine result set.
     * @param logger    The logger.
     */
    public SUpdatableForwardResultSet(IResultSetParent parent, IResultSet resultSet, ILogger logger)
        throws SQLException {
        super(parent, resultSet, logger);
        initializeColumnsIfNeeded();
        m_updateValues = new ArrayList<DataWrapper>(Collections.<DataWrapper>nCopies(m_resultSetColumns.size(), null));
    }

    /** Drops the value (or stream) updated in the column, as a new update of it begins. */
    protected void clearStream(int column) {
        m_updateValues.set(column - 1, null);
    }

    private void clearUpdates() {
        Collections.fill(m_updateValues, null);
        m_hasUpdateValues = false;
    }

    @Override
    protected void updateColumn(int column, Object value, int sqlType) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, column, value, sqlType);
        checkIfOpen();
        checkIfValidColumnNumber(column);
        try {
            setUpdateValue(column, value);
        } catch (IncorrectTypeException e) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_COLUMN_SET_TYPE,
                m_warningListener, ExceptionType.DATA, String.valueOf(column), TypeConverter.getJavaClassName(sqlType));
        }
    }

    /**
     * Keeps value, converted to the column's type, as the column's value in the current row.
     *
     * @throws IncorrectTypeException When the value cannot be converted to the column's type.
     */
    protected void setUpdateValue(int column, Object value) throws IncorrectTypeException {
        clearStream(column);
        int columnType = m_resultSetColumns.get(column - 1).getTypeMetadata().getType();
        DataWrapper data = new DataWrapper();
        data.setData(columnType, TypeConverter.convert(value, columnType, m_warningListener));
        m_updateValues.set(column - 1, data);
        m_hasUpdateValues = true;
    }

    /** @return The value updated in the column of the current row, else the row's own. */
    @Override
    protected Object getValue(int column) throws SQLException {
        checkIfOpen();
        checkIfValidColumnNumber(column);
        DataWrapper updated = m_updateValues.get(column - 1);
        if (null == updated) {
            return super.getValue(column);
        }
        m_wasNull = updated.isNull();
        return updated.getObject();
    }

    @Override
    public boolean next() throws SQLException {
        clearUpdates();
        return super.next();
    }

    @Override
    public int getConcurrency() throws SQLException {
        checkIfOpen();
        return CONCUR_UPDATABLE;
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        clearUpdates();
    }

    /** The cursor is always on the current row. */
    @Override
    public void moveToCurrentRow() throws SQLException {
        checkIfOpen();
    }

    private SQLException notSupported(JDBCMessageKey key) throws SQLException {
        checkIfOpen();
        return ExceptionConverter.getInstance().toSQLException(key, m_warningListener,
            ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    @Override
    public void updateRow() throws SQLException {
        throw notSupported(JDBCMessageKey.RESULT_UPDATE_NOT_SUPPORTED);
    }

    @Override
    public void refreshRow() throws SQLException {
        throw notSupported(JDBCMessageKey.RESULT_UPDATE_NOT_SUPPORTED);
    }

    @Override
    public void insertRow() throws SQLException {
        throw notSupported(JDBCMessageKey.RESULT_INSERT_NOT_SUPPORTED);
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw notSupported(JDBCMessageKey.RESULT_INSERT_NOT_SUPPORTED);
    }

    @Override
    public void deleteRow() throws SQLException {
        throw notSupported(JDBCMessageKey.RESULT_DELETE_NOT_SUPPORTED);
    }
}
