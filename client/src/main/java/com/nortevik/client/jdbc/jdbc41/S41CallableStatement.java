/*
 * A JDBC 4.1 callable statement. Its result sets are forward-only JDBC 4.1 result sets, updatable
 * or not as asked, and each gets the given fetch size. Typed getObject reads go through
 * ResultSetUtilities.getObjectByType, and a read by name first resolves the parameter's index.
 * Close-on-completion is a flag that can be set or read only after checkIfOpen.
 */
package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.jdbc.common.SCallableStatement;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC 4.1 CallableStatement: its result sets are the JDBC 4.1 classes.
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
        // The fetch size is applied to the new JDBC result set, so each call can choose its own.
        rs.setFetchSize(fetchSize);
        return rs;
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        // This statement is passed as the indexed source, together with its logger. The conversion
        // to the asked class happens in getObjectByType.
        return ResultSetUtilities.getObjectByType(this, m_logger, parameterIndex, type);
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        // The name is mapped to its index first, so a read by name and a read by that index give
        // the same value.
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
