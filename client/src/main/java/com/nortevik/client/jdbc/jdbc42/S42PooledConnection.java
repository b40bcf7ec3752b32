/*
 * Adds nothing to S41PooledConnection; the constructor passes the SConnection straight to the
 * parent.
 */
package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.jdbc41.S41PooledConnection;

import java.sql.SQLException;

// jdbc 4.2, no changes needed here extend S41
public class S42PooledConnection extends S41PooledConnection {

  public S42PooledConnection(SConnection conn) throws SQLException {
    super(conn);
  }
}
