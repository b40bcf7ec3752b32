package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.SArray;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.jdbc.jdbc41.S41ForwardResultSet;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLType;

/**
 * Databricks JDBC 4.2 implementation of ResultSet for a result set that is
 * forward-only by default (TYPE_FORWARD_ONLY) and/or read-only by default
 * (CONCUR_READ_ONLY).
 */
public class S42ForwardResultSet extends S41ForwardResultSet {

  /**
   * Databricks JDBC 4.2 implementation of ResultSet for a result set that is
   * forward-only by default (TYPE_FORWARD_ONLY) and/or read-only by default
   * (CONCUR_READ_ONLY).
   * 
   * @param parentStatement
   *          The parent statement that created this ResultSet
   * @param dsResultSet
   *          The underlying driver result set
   * @param logger
   *          The logger to use
   * @throws SQLException
   */
  public S42ForwardResultSet(SStatement parentStatement, IResultSet dsResultSet, ILogger logger) throws SQLException {
    super(parentStatement, dsResultSet, logger);
    // Must come after the super call, which otherwise leaves its own version value in place; marks
    // this result set as JDBC 4.2.
    m_jdbcVersion = JDBCVersion.JDBC42;
  }

  /**
   * ResultSetMetaData object that contains information about the types and
   * properties of the columns in this ResultSet
   * 
   * @return the metadata object of this ResultSet
   * @throws SQLException
   *           if a database access error occurs or this method is called on a
   *           closed result set
   */

  public ResultSetMetaData getMetaData() throws SQLException {
    try {
      LogUtilities.logFunctionEntrance(getLogger());
      checkIfOpen();
      initializeColumnsIfNeeded();

      // Metadata is built lazily on first call and cached, so later calls return the same object.
      // Columns are initialized before they are wrapped.
      if (null == getResultSetMetaData()) {
        initializeResultSetColumns();
        setResultSetMetadata(
            new S42ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener()));
      }
      return getResultSetMetaData();
    }
    catch (Exception e) {
      // Any failure, including a closed result set, reaches the caller as a SQLException.
      throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
    }
  }

  protected SArray createArrayResult(IArray dsArray) throws SQLException {
    // Arrays read from this result set are 4.2 arrays tied to the parent connection.
    return new S42Array(dsArray, getParentConnection(), getLogger(), getWarningListener());
  }

  // JDBC 4.2: the new update method variants, but update columns
  // isn't supported so these all throw exceptions.
  public synchronized void updateObject(int columnIndex, Object x, SQLType targetSqlType)
      throws SQLException {
    
    try {
      LogUtilities.logFunctionEntrance(m_logger, columnIndex, x, targetSqlType);
      // Open and column-index checks run first, so a closed set or bad index reports that error
      // rather than the read-only one. No update is ever applied.
      checkIfOpen();
      checkIfValidColumnNumber(columnIndex);
      throw ExceptionConverter.getInstance().toSQLException(
          JDBCMessageKey.INVALID_READONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
    }
    catch (Exception e) {
      // The read-only exception thrown just above is caught here too and passed through the
      // converter again.
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
  }

  public synchronized void updateObject(int columnIndex, Object x, SQLType targetSqlType,
      int scaleOrLength) throws SQLException {

    try {
      LogUtilities.logFunctionEntrance(m_logger, columnIndex, x, targetSqlType, scaleOrLength);
      checkIfOpen();
      // Same order as the three-argument form: validity checks, then the read-only rejection.
      checkIfValidColumnNumber(columnIndex);
      throw ExceptionConverter.getInstance().toSQLException(
          JDBCMessageKey.INVALID_READONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
    }
    catch (Exception e) {
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
  }

  public synchronized void updateObject(String columnLabel, Object x, SQLType targetSqlType)
      throws SQLException {

    LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType);
    // An unknown label fails in findColumn, before any read-only error.
    updateObject(findColumn(columnLabel), x, targetSqlType);
  }

  public synchronized void updateObject(String columnLabel, Object x, SQLType targetSqlType,
      int scaleOrLength) throws SQLException {

    LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType, scaleOrLength);
    updateObject(findColumn(columnLabel), x, targetSqlType, scaleOrLength);
  }
}
