/*
 * Builds the S42 variants of callable, prepared and plain statements, connections, connection
 * handles, database metadata, pooled connections, result sets and arrays. Most methods pass their
 * arguments unchanged to the matching S42 constructor. newResultSet also chooses between updatable
 * and forward-only result sets and adapts its arguments, and newArray takes the DSI connection out
 * of the given SConnection.
 */
package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.jdbc.common.JDBCObjectFactory;
import com.nortevik.client.jdbc.common.SCallableStatement;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.SConnectionHandle;
import com.nortevik.client.jdbc.common.SDatabaseMetaData;
import com.nortevik.client.jdbc.common.SPooledConnection;
import com.nortevik.client.jdbc.common.SPreparedStatement;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.PooledConnection;

@Deprecated
public class JDBC42ObjectFactory extends JDBCObjectFactory {


    /**
     * Protected, so instances come only from subclasses or this package, such as
     * JDBC42AbstractDataSource.
     */
    protected JDBC42ObjectFactory() {
        super();
    }

    @Override
    protected SCallableStatement createCallableStatement(
        String sql,
        IStatement dsiStmt,
        SConnection connection,
        int resultSetType) throws SQLException {
        return new S42CallableStatement(sql, dsiStmt, connection, resultSetType);
    }

    @Override
    protected SConnection createConnection(IConnection connection, String endpoint) throws SQLException {
        // Passes this factory to the connection along with the DSI connection and endpoint.
        return new S42Connection(connection, endpoint, this);
    }

    @Override
    protected SConnectionHandle createConnectionHandle(SConnection connection, SPooledConnection pooledConnection) throws SQLException {
        return new S42ConnectionHandle(connection, pooledConnection);
    }

    @Override
    protected SDatabaseMetaData createDatabaseMetaData(SConnection connection,  ILogger logger) throws SQLException {
        return new S42DatabaseMetaData(connection, logger);
    }

    @Override
    protected PooledConnection createPooledConnection(SConnection connection) throws SQLException {
        return new S42PooledConnection(connection);
    }

    @Override
    protected SPreparedStatement createPreparedStatement(
        String sql,
        IStatement dsiStmt,
        SConnection connection,
        int resultSetType) throws SQLException {
        return new S42PreparedStatement(sql, dsiStmt, connection, resultSetType);
    }

    @Override
    protected SStatement createStatement(IStatement dsiStmt, SConnection connection, int resultSetType) throws SQLException {
        return new S42Statement(dsiStmt, connection, resultSetType);
    }

    @Override
    public ResultSet newResultSet(IResultSetParent resultSetParent, IResultSet dsiResultSet, boolean isUpdatable, ILogger log) throws SQLException {
        // A parent that is not an SStatement, such as an array, gives the result set a null
        // statement.
        SStatement parentStmt = resultSetParent instanceof SStatement ? (SStatement) resultSetParent : null;
        // The DSI result set must also implement the dataengine IResultSet, since this cast throws
        // ClassCastException otherwise.
        com.nortevik.client.dsi.dataengine.interfaces.IResultSet resultSet =
            (com.nortevik.client.dsi.dataengine.interfaces.IResultSet) dsiResultSet;
        // The isUpdatable flag alone picks the class; both take the same three arguments.
        return isUpdatable ? new S42UpdatableForwardResultSet(parentStmt, resultSet, log) :
            new S42ForwardResultSet(parentStmt, resultSet, log);
    }

    @Override
    public IJDBCArray newArray(IArray dsiArray, SConnection connection, IWarningListener warningListener, ILogger logger) throws SQLException {
        // Passes the connection's DSI connection rather than the SConnection, and the S42Array
        // constructor takes the logger before the warning listener.
        return new S42Array(dsiArray, connection.getDSIConnection(), logger, warningListener);
    }
}
