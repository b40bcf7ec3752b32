package com.nortevik.client.jdbc.interfaces;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.support.IWarningListener;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A JDBC connection of this driver, over a DSI connection.
 */
public interface IJDBCConnection extends Connection
{
    /**
     * @return the DSI connection.
     */
    IConnection getDSIConnection();

    /**
     * @return the listener that receives the warnings of this connection.
     */
    IWarningListener getWarningListener();

    /**
     * Closes the statements and metadata objects created by this connection, leaving the connection open.
     *
     * @throws SQLException if an error occurs.
     */
    void closeChildObjects() throws SQLException;
}
