package com.nortevik.client.jdbc.interfaces;

import java.sql.SQLException;

import javax.sql.PooledConnection;

/**
 * A pooled (physical) connection, told by its handles when they and their prepared statements close or fail so
 * that it can inform its ConnectionEventListeners and StatementEventListeners.
 */
public interface IPooledConnection extends PooledConnection
{
    /**
     * The current handle was closed.
     *
     * @throws SQLException if the connection cannot be made ready for the next handle.
     */
    void onHandleClose() throws SQLException;

    /**
     * The current handle met an error that made the physical connection unusable.
     *
     * @param e the error.
     */
    void onHandleError(SQLException e);

    /**
     * A prepared statement of the current handle was closed.
     *
     * @param statement the statement.
     */
    void onHandleStatementClose(IJDBCPreparedStatement statement);

    /**
     * A prepared statement of the current handle met an error that made it unusable.
     *
     * @param statement the statement.
     * @param e the error.
     */
    void onHandleStatementError(IJDBCPreparedStatement statement, SQLException e);
}
