package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCArray;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * java.sql.Array over a data engine array ({@link IArray}); JDBC version subclasses create its result sets.
 */
public abstract class SArray implements IJDBCArray {
    private final IArray m_dsiArray;
    private final IConnection m_parentConnection;
    private final ILogger m_logger;
    private final IWarningListener m_warningListener;

    /**
     * @param dsiArray         The array's elements and their type.
     * @param parentConnection The DSI connection the array belongs to.
     * @param logger           The logger.
     * @param warningListener  Gives the message source of errors.
     */
    protected SArray(IArray dsiArray, IConnection parentConnection, ILogger logger, IWarningListener warningListener) {
        m_dsiArray = dsiArray;
        m_parentConnection = parentConnection;
        m_logger = logger;
        m_warningListener = warningListener;
    }

    /**
     * @param index 1-based index of the first element.
     * @param count How many elements; negative for all to the end.
     * @return A result set of the elements: index in column 1, value in column 2.
     */
    protected abstract ResultSet createResultSet(long index, int count) throws SQLException;

    @Override
    public IArray getDSIArray() {
        return m_dsiArray;
    }

    protected ILogger getLogger() {
        return m_logger;
    }

    protected IConnection getParentConnection() {
        return m_parentConnection;
    }

    @Override
    public String getBaseTypeName() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_dsiArray.getBaseColumn().getTypeMetadata().getTypeName();
    }

    @Override
    public int getBaseType() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_dsiArray.getBaseColumn().getTypeMetadata().getType();
    }

    @Override
    public Object getArray() throws SQLException {
        return getArray(1, -1);
    }

    @Override
    public Object getArray(Map<String, Class<?>> map) throws SQLException {
        checkTypeMap(map);
        return getArray();
    }

    /** @return The elements from 1-based index on, count of them (all to the end when negative). */
    @Override
    public Object getArray(long index, int count) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, index, count);
        try {
            if (1 > index) {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_PARAM_INDEX,
                    m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(index));
            }
            return m_dsiArray.createArray(index - 1, count);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
        checkTypeMap(map);
        return getArray(index, count);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return createResultSet(1, -1);
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        checkTypeMap(map);
        return getResultSet();
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, index, count);
        return createResultSet(index, count);
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        checkTypeMap(map);
        return getResultSet(index, count);
    }

    @Override
    public void free() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        m_dsiArray.free();
    }

    /** User-defined type maps are not supported: only an empty (or no) map is accepted. */
    private void checkTypeMap(Map<String, Class<?>> map) throws SQLException {
        if (null != map && !map.isEmpty()) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }
}
