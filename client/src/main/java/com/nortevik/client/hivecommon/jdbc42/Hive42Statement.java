package com.nortevik.client.hivecommon.jdbc42;

import com.nortevik.client.hivecommon.core.HiveJDBCStatement;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.jdbc42.S42Statement;

import java.sql.SQLException;

/**
 * The JDBC 4.2 statement of the Hive drivers, over a {@link HiveJDBCStatement}.
 */
public class Hive42Statement extends S42Statement {

  /**
   * @param statement the Hive DSI statement
   * @param connection the parent connection
   * @param resultSetType the result set type
   * @throws SQLException if an error occurs
   */
  public Hive42Statement(HiveJDBCStatement statement, SConnection connection, int resultSetType)
      throws SQLException {
    super(statement, connection, resultSetType);
  }
}
