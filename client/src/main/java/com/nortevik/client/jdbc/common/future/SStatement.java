package com.nortevik.client.jdbc.common.future;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.jdbc.common.SConnection;

import java.sql.SQLException;

/**
 * The plain statement: it runs on the DSI statement's data engine and creates its result sets through the
 * connection's object factory.
 */
public abstract class SStatement extends com.nortevik.client.jdbc.common.SStatement {
    protected SStatement(IStatement statement, SConnection connection, int resultSetType) throws SQLException {
        super(statement, connection, resultSetType);
    }
}
