/*
 * Adds nothing to S41ResultSetMetaData. The 4.2 result sets, statements and metadata proxy wrap
 * their column lists in it, passing their logger and warning listener.
 */
package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.jdbc.jdbc41.S41ResultSetMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;

import java.util.List;

public class S42ResultSetMetaData extends S41ResultSetMetaData {

  // JDBC 4.2 Extension of S41ResultSetMetaData
  public S42ResultSetMetaData(List<? extends IColumn> columns, ILogger logger,
      IWarningListener warningListener) {
    super(columns, logger, warningListener);
  }
}
