package com.nortevik.client.jdbc.interfaces;

import java.sql.CallableStatement;

/**
 * A driver CallableStatement.
 */
public interface IJDBCCallableStatement extends IJDBCPreparedStatement, CallableStatement {
}
