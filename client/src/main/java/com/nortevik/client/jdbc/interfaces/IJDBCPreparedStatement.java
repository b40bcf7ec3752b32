package com.nortevik.client.jdbc.interfaces;

import java.sql.PreparedStatement;

/**
 * A driver PreparedStatement (what connection handles and pooled connections wrap).
 */
public interface IJDBCPreparedStatement extends IJDBCStatement, PreparedStatement {
}
