/*
 * Static helpers for the JDBC Wrapper methods: isWrapperFor tests whether the object is an
 * instance of the interface, and unwrap casts it, reporting a failed cast as an SQLException.
 */
package com.nortevik.client.jdbc.common.utilities;

import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.sql.SQLException;

public final class WrapperUtilities
{
  private WrapperUtilities() {}

  public static boolean isWrapperFor(Class<?> iface, Object t)
  {
    return iface.isInstance(t);
  }

  public static <T> T unwrap(Class<T> iface, Object t) throws SQLException
  {
    try {
      return iface.cast(t);
    }
    catch (Exception e) {
      // A failed cast is reported with SQLSTATE HY000, the cast's message and error code 0.
      SQLException sqlException = ExceptionConverter.getInstance().toSQLException("HY000", e.getMessage(), 0,
          ExceptionType.DEFAULT);
      // Copying the trace keeps the failing cast's location visible.
      sqlException.setStackTrace(e.getStackTrace());
      throw sqlException;
    }
  }
}
