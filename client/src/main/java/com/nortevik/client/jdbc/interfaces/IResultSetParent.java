package com.nortevik.client.jdbc.interfaces;

import com.nortevik.client.jdbc.common.SConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * What creates JDBC result sets (a statement, database metadata, an array) and is told when they close.
 */
public interface IResultSetParent {
    /** Called when resultSet, created by this parent, has been closed. */
    void onResultSetClosed(ResultSet resultSet) throws SQLException;

    /** @return The SQL cursor name of resultSet (ResultSet.getCursorName); null when it has none. */
    String getCursorName(ResultSet resultSet) throws SQLException;

    /** @return The connection the result sets belong to. */
    SConnection getJDBCConnection();

    /** @return The factory creating the connection's JDBC objects. */
    IJDBCObjectFactory getObjectFactory();
}
