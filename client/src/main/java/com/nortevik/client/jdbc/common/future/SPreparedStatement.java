package com.nortevik.client.jdbc.common.future;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.jdbc.common.SConnection;

import java.sql.SQLException;

/**
 * The plain prepared statement: it runs on the DSI statement's data engine and creates its result sets through
 * the connection's object factory.
 */
public abstract class SPreparedStatement extends com.nortevik.client.jdbc.common.SPreparedStatement {
    protected SPreparedStatement(String sql, IStatement statement, SConnection connection, int resultSetType)
        throws SQLException {
        super(sql, statement, connection, resultSetType);
    }
}
