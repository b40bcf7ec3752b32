package com.nortevik.client.jdbc.jdbc42.future;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.jdbc.common.PooledConnObjectHandler;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.SPooledConnection;
import com.nortevik.client.jdbc.common.future.SArray;
import com.nortevik.client.jdbc.interfaces.IConnectionHandle;
import com.nortevik.client.jdbc.interfaces.IDatabaseMetaData;
import com.nortevik.client.jdbc.interfaces.IJDBCCallableStatement;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.jdbc.interfaces.IJDBCPreparedStatement;
import com.nortevik.client.jdbc.interfaces.IJDBCStatement;
import com.nortevik.client.jdbc.interfaces.IPooledConnection;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.jdbc.jdbc42.S42Connection;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC 42 implementation for IJDBCObjectFactory
 */
public class JDBC42ObjectFactory implements IJDBCObjectFactory {

    /**
     * Creates an instance of JDBC42-compliant S42CallableStatement
     * @param sql the SQL string to prepare
     * @param statement IStatement instance
     * @param parentConnection SConnection instance
     * @param resultSetType the result set type
     * @return IJDBCCallableStatement instance
     * @throws SQLException if error occurs
     */
    @Override
    public IJDBCCallableStatement newCallableStatement(
            String sql,
            IStatement statement,
            SConnection parentConnection,
            int resultSetType) throws SQLException {
        // Hands back the JDBC 4.2 callable statement. It receives the SQL, the wrapped IStatement,
        // the owning connection and the result set type unchanged.
        return new S42CallableStatement(sql, statement, parentConnection, resultSetType);
    }

    /**
     * Creates an instance of JDBC42-compliant S42Connection
     * @param connection IConnection instance
     * @param url the connection URL
     * @return SConnection instance
     * @throws SQLException if error occurs
     */
    @Override
    public SConnection newConnection(IConnection connection, String url) throws SQLException {
        // The connection is given this factory instance together with the wrapped IConnection and
        // the URL.
        return new S42Connection(connection, url, this);
    }

    /**
     * Creates an instance of JDBC42-compliant connection handle instance
     * @param parentConnection SConnection instance
     * @param pooledConnection IPooledConnection instance
     * @return IConnectionHandle instance
     * @throws SQLException if error occurs
     */
    @Override
    public IConnectionHandle newConnectionHandle(
            SConnection parentConnection,
            IPooledConnection pooledConnection
    ) throws SQLException {
        // No JDBC 4.2-specific class is created here. The handle comes from
        // PooledConnObjectHandler wrapping the parent connection and its pooled connection.
        return PooledConnObjectHandler.wrapConnection(parentConnection, pooledConnection);
    }

    /***
     * Creates an instance of JDBC42-compliant S42DatabaseMetaData
     * @param parent SConnection instance
     * @return S42DatabaseMetaData instance
     */
    @Override
    public IDatabaseMetaData newDatabaseMetaData(SConnection parent, ILogger logger)
            throws SQLException {
        // The caller's logger is passed straight to the metadata object.
        return new S42DatabaseMetaData(parent, logger);
    }

    /***
     * Creates an instance of JDBC42-compliant S42PreparedStatement
     * @param sql the SQL string to prepare
     * @param statement IStatement instance
     * @param parentConnection SConnection instance
     * @param resultSetType the result set type
     * @return IJDBCPreparedStatement instance
     * @throws SQLException if error occurs
     */
    @Override
    public IJDBCPreparedStatement newPreparedStatement(
            String sql,
            IStatement statement,
            SConnection parentConnection,
            int resultSetType) throws SQLException {
        // Mirrors newCallableStatement: the same four arguments go, in the same order, to the JDBC
        // 4.2 prepared statement.
        return new S42PreparedStatement(sql, statement, parentConnection, resultSetType);
    }

    /**
     * Creates an instance of JDBC42-compliant SPooledConnection
     * @param parentConnection SConnection instance
     * @return IPooledConnection instance
     * @throws SQLException if error occurs
     */
    @Override
    public IPooledConnection newPooledConnection(SConnection parentConnection)
        throws SQLException {
        // Pooled connections use the common SPooledConnection class, not a 4.2-specific one.
        return new SPooledConnection(parentConnection);
    }

    /**
     * Creates an instance of JDBC42-compliant S42Statement
     * @param statement IStatement instance
     * @param parentConnection SConnection instance
     * @return IJDBCStatement instance
     * @throws SQLException if error occurs
     */
    @Override
    public IJDBCStatement newStatement(
            IStatement statement,
            SConnection parentConnection,
            int resultSetType)
            throws SQLException {
        // Plain statements take no SQL text at creation, only the wrapped IStatement, the parent
        // connection and the result set type.
        return new S42Statement(statement, parentConnection,resultSetType);
    }

    /***
     * Creates an instance of JDBC42-compliant ResultSet
     * @param parent IResultSetParent instance
     * @param resultSet IResultSet instance
     * @param isUpdatable whether the resultSet is updatable
     * @param logger ILogger instance
     * @return JDBC42-compliant ResultSet instance
     * @throws SQLException if error occurs
     */
    @Override
    public ResultSet newResultSet(
            IResultSetParent parent,
            IResultSet resultSet,
            boolean isUpdatable,
            ILogger logger) throws SQLException {
        // Only the isUpdatable flag picks the class. The parent and the wrapped IResultSet are
        // passed the same way to either one.
        if (isUpdatable) {
            return new S42UpdatableForwardResultSet(parent, resultSet, logger);
        } else {
            return new S42ForwardResultSet(parent, resultSet, logger);
        }
    }

    /***
     * Creates an instance of Array
     * @param array IArray instance
     * @param parent SConnection instance
     * @param warningListener IWarningListener instance
     * @param logger ILogger instance
     * @return Array instance
     * @throws SQLException if error occurs
     */
    @Override
    public IJDBCArray newArray(
            IArray array,
            SConnection parent,
            IWarningListener warningListener,
            ILogger logger) throws SQLException {
        // SArray takes the logger before the warning listener, the reverse of this method's
        // parameter order. Keep that order if either signature changes.
        return new SArray(array, parent, logger, warningListener);
    }
}
