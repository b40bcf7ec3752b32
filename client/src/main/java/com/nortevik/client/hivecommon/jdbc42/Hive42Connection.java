package com.nortevik.client.hivecommon.jdbc42;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.jdbc.jdbc42.DSS42Connection;

import java.sql.SQLException;

/**
 * The JDBC 4.2 connection of the Hive drivers, over a Hive DSI connection.
 */
public class Hive42Connection extends DSS42Connection {

  /**
   * @param connection the Hive DSI connection
   * @param url the connection URL
   * @throws SQLException if an error occurs
   */
  public Hive42Connection(IConnection connection, String url) throws SQLException {
    super(connection, url);
  }
}
