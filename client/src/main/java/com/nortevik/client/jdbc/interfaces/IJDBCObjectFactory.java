package com.nortevik.client.jdbc.interfaces;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Creates the JDBC objects of a driver (connections, statements, metadata, result sets, arrays, pooled connections
 * and their handles), so that a driver can supply its own classes.
 */
public interface IJDBCObjectFactory
{
    /**
     * @param connection the DSI connection.
     * @param url the connection URL.
     * @return the JDBC connection.
     * @throws SQLException if an error occurs.
     */
    SConnection newConnection(IConnection connection, String url) throws SQLException;

    /**
     * @param statement the DSI statement.
     * @param connection the parent connection.
     * @param resultSetType the result set type.
     * @return the statement.
     * @throws SQLException if an error occurs.
     */
    IJDBCStatement newStatement(IStatement statement, SConnection connection, int resultSetType) throws SQLException;

    /**
     * @param sql the SQL.
     * @param statement the DSI statement.
     * @param connection the parent connection.
     * @param resultSetType the result set type.
     * @return the prepared statement.
     * @throws SQLException if an error occurs.
     */
    IJDBCPreparedStatement newPreparedStatement(String sql, IStatement statement, SConnection connection,
        int resultSetType) throws SQLException;

    /**
     * @param sql the SQL.
     * @param statement the DSI statement.
     * @param connection the parent connection.
     * @param resultSetType the result set type.
     * @return the callable statement.
     * @throws SQLException if an error occurs.
     */
    IJDBCCallableStatement newCallableStatement(String sql, IStatement statement, SConnection connection,
        int resultSetType) throws SQLException;

    /**
     * @param connection the parent connection.
     * @param log the logger.
     * @return the database metadata.
     * @throws SQLException if an error occurs.
     */
    IDatabaseMetaData newDatabaseMetaData(SConnection connection, ILogger log) throws SQLException;

    /**
     * @param parent the statement or metadata the result set belongs to.
     * @param resultSet the DSI result set.
     * @param isUpdatable true for an updatable result set.
     * @param log the logger.
     * @return the result set.
     * @throws SQLException if an error occurs.
     */
    ResultSet newResultSet(IResultSetParent parent, IResultSet resultSet, boolean isUpdatable, ILogger log)
        throws SQLException;

    /**
     * @param array the DSI array.
     * @param connection the parent connection.
     * @param warningListener the warning listener.
     * @param log the logger.
     * @return the array.
     * @throws SQLException if an error occurs.
     */
    IJDBCArray newArray(IArray array, SConnection connection, IWarningListener warningListener, ILogger log)
        throws SQLException;

    /**
     * @param connection the physical connection.
     * @return the pooled connection.
     * @throws SQLException if an error occurs.
     */
    IPooledConnection newPooledConnection(SConnection connection) throws SQLException;

    /**
     * @param connection the physical connection.
     * @param pooledConnection the pooled connection handing out the handle.
     * @return the connection handle.
     * @throws SQLException if an error occurs.
     */
    IConnectionHandle newConnectionHandle(SConnection connection, IPooledConnection pooledConnection)
        throws SQLException;
}
