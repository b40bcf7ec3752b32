package com.nortevik.client.jdbc.interfaces;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The logical connection handed out by a pooled connection; closing it leaves the physical connection open.
 */
public interface IConnectionHandle extends Connection
{
    /**
     * Opens the handle for use.
     *
     * @throws SQLException if the handle is open already.
     */
    void open() throws SQLException;

    /**
     * Closes the handle because the pooled connection hands out a new one or is closed.
     *
     * @throws SQLException if an error occurs.
     */
    void forceClose() throws SQLException;
}
