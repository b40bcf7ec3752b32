package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResult;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResultType;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SCallableStatement;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.SResultSetMetaData;
import com.nortevik.client.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.Array;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * JDBC 4.1 CallableStatement: its result sets, metadata and arrays are the JDBC 4.1 classes.
 */
public class S41CallableStatement extends SCallableStatement {
    /**
     * @param sql           The SQL (a procedure call) to prepare.
     * @param statement     The DSI statement.
     * @param connection    The connection that created the statement.
     * @param resultSetType The type of the result sets asked for.
     */
    public S41CallableStatement(String sql, IStatement statement, SConnection connection, int resultSetType)
        throws SQLException {
        super(sql, statement, connection, resultSetType);
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    @Override
    protected ResultSet createResultSet(IResultSet resultSet, boolean updatable, int fetchSize)
        throws SQLException {
        ResultSet rs = updatable ? new S41UpdatableForwardResultSet(this, resultSet, getLogger())
            : new S41ForwardResultSet(this, resultSet, getLogger());
        rs.setFetchSize(fetchSize);
        return rs;
    }

    @Override
    protected SResultSetMetaData createResultSetMetaData(IResultSet resultSet) throws SQLException {
        try {
            ArrayList<? extends IColumn> columns = resultSet.getSelectColumns();
            return (null == columns) ? null : new S41ResultSetMetaData(columns, getLogger(), getWarningListener());
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public synchronized ResultSetMetaData getMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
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
            if (null == getOpenParamMetaData()) {
                setOpenParamMetaData(
                    new S41ParameterMetaData(getParameterMetadataList(), getLogger(), getWarningListener()));
            }
            return getOpenParamMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, parameterIndex);
            IArray array = getOutputParameterValue(parameterIndex).getArray();
            return (null == array) ? null
                : new S41Array(array, getParentConnection().getConnection(), m_logger, m_warningListener);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return ResultSetUtilities.getObjectByType(this, m_logger, parameterIndex, type);
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return getObject(getParameterIndex(parameterName), type);
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        LogUtilities.logFunctionEntrance(getLogger());
        checkIfOpen();
        m_closeOnCompletion = true;
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        LogUtilities.logFunctionEntrance(getLogger());
        checkIfOpen();
        return m_closeOnCompletion;
    }
}
