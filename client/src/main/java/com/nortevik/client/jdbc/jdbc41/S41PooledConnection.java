package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.SPooledConnection;

import java.sql.SQLException;

/**
 * JDBC 4.1 PooledConnection implementation.
 */
public class S41PooledConnection extends SPooledConnection {
    /**
     * Initializes a new instance of the S41PooledConnection class.
     */
    public S41PooledConnection(SConnection connection) throws SQLException {
        // Adds no behaviour; any SQLException comes from the base constructor.
        super(connection);
    }
}
