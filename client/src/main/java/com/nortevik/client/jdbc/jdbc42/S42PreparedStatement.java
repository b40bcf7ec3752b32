/*
 * Prepared statement for JDBC 4.2, built on S41PreparedStatement. It wraps results in the 4.2
 * forward result set types and lazily creates and caches result set and parameter metadata. It
 * maps SQLType arguments to int type codes for the existing setObject overloads and implements the
 * long-count batch, update and max-rows methods through parent helpers. It rejects the update
 * forms that take SQL text. Most public methods are synchronized on the statement, and failures
 * become SQLException carrying the statement's warning listener and logger.
 */
package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.core.impl.DSIStatement;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResult;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResultType;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.SPreparedStatement;
import com.nortevik.client.jdbc.common.SResultSetMetaData;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.jdbc.jdbc41.S41PreparedStatement;
import com.nortevik.client.jdbc.jdbc42.utilities.CustomSqlTypes;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.BatchUpdateException;
import java.sql.JDBCType;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLType;
import java.util.ArrayList;
import java.util.Iterator;

public class S42PreparedStatement extends S41PreparedStatement {

  private long m_longTotal = Long.MAX_VALUE;

  // JDBC 4.2 extension of PS
  public S42PreparedStatement(String sql, IStatement dsStatement, SConnection conn,
                              int resultSetType) throws SQLException {
    // The parent constructor runs first, and then the version field is set to JDBC42 for this
    // instance.
    super(sql, dsStatement, conn, resultSetType);

    m_jdbcVersion = JDBCVersion.JDBC42;
  }

  /**
   * Updatable results get S42UpdatableForwardResultSet and all others get S42ForwardResultSet,
   * both with this statement as parent. The fetch size is applied after construction.
   */
  protected ResultSet createResultSet(IResultSet dsResultSet, boolean isUpdatable, int fetchSize)
      throws SQLException {
    ResultSet retValue;
    if (isUpdatable)
      retValue = new S42UpdatableForwardResultSet(this, dsResultSet, getLogger());
    else
      retValue = new S42ForwardResultSet(this, dsResultSet, getLogger());
    retValue.setFetchSize(fetchSize);
    return retValue;
  }

  /**
   * ResultSetMetaData object that contains information about the types and properties of the
   * columns in the ResultSet returned by this PreparedStatement object
   * 
   * @return ResultSetMetaData object
   * @throws SQLException
   *           if a database access error occurs or this method is called on a closed
   *           PreparedStatement
   */
  public synchronized ResultSetMetaData getMetaData() throws SQLException {
    // When nothing is cached, metadata comes from the first execution result of the query
    // executor; once set, later calls return that same object.
    try {
      LogUtilities.logFunctionEntrance(getLogger());
      checkIfOpen();

      if (null == getResultSetMetaData()) {
        Iterator iterator = getQueryExecutor().getResults().getResultItr();
        // With no results at all, the method returns null and caches nothing, so a later call
        // looks again.
        if (!iterator.hasNext()) {
          return null;
        }

        ExecutionResult executionResult = (ExecutionResult) iterator.next();
        // Only a result-set outcome yields metadata; for any other result type nothing is set, and
        // the cached value, still null, is returned.
        if (ExecutionResultType.RESULT_SET == executionResult.getType()) {
          setResultSetMetadata(
              createResultSetMetaData((IResultSet) executionResult.getResult()));
        }
      }

      return getResultSetMetaData();
    }
    catch (Exception e) {
      throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
    }
  }

  /**
   * Wraps the select columns of the given driver result set in S42ResultSetMetaData. It returns
   * null when the result set reports no column list, and the caller stores that null as is.
   */
  protected SResultSetMetaData createResultSetMetaData(IResultSet resultSet) throws SQLException {
    try {
      ArrayList<? extends IColumn> columns = resultSet.getSelectColumns();
      if (null != columns) {
        return new S42ResultSetMetaData(columns, getLogger(), getWarningListener());
      }
      else {
        return null;
      }
    }
    catch (Exception e) {
      throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
    }
  }

  /**
   * Retrieve metadata associated with the parameter markers on this statement
   * 
   * @return ParameterMetaData describing parameters
   * @throws SQLException
   *           if an error occurs
   */
  public synchronized ParameterMetaData getParameterMetaData() throws SQLException {

    try {
      LogUtilities.logFunctionEntrance(getLogger());
      checkIfOpen();

      // if not already allocated
      if (null == getOpenParamMetaData()) {
        // Created on first call from the parameter metadata list and then reused, so every later
        // call returns the same object.
        setOpenParamMetaData(
            new S42ParameterMetaData(getParameterMetadataList(), getLogger(), getWarningListener()));
      }
      return getOpenParamMetaData();
    }
    catch (Exception e) {
      throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
    }
  }

  /**
   * Turns a SQLType into its int vendor code and delegates to the int-typed setObject. For
   * example, JDBCType.INTEGER has vendor number 4 (Types.INTEGER), so the call becomes
   * setObject(parameterIndex, x, 4). Types from other vendors are refused with a
   * feature-not-implemented error before any conversion.
   */
  public synchronized void setObject(int parameterIndex, Object x, SQLType targetSqlType)
      throws SQLException {
    // Only standard JDBC types and the driver's custom types are allowed
    if (!((targetSqlType instanceof JDBCType) || (targetSqlType instanceof CustomSqlTypes))) {
      throw ExceptionConverter.getInstance()
          .toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
              ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    setObject(parameterIndex, x, targetSqlType.getVendorTypeNumber().intValue());
  }

  public synchronized void setObject(int parameterIndex, Object x, SQLType targetSqlType,
      int scaleOrLength) throws SQLException {
    LogUtilities.logFunctionEntrance(getLogger(), parameterIndex, x, targetSqlType, scaleOrLength);
    // Only standard JDBC types and the driver's custom types are allowed
    if (!((targetSqlType instanceof JDBCType) || (targetSqlType instanceof CustomSqlTypes))) {
      throw ExceptionConverter.getInstance()
          .toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
              ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }
    
    // Same check and conversion as the three-argument form, with scaleOrLength passed through
    // unchanged.
    setObject(parameterIndex, x, targetSqlType.getVendorTypeNumber().intValue(), scaleOrLength);
  }


  // 4.2 extension
  @Override
  public synchronized long[] executeLargeBatch() throws SQLException, BatchUpdateException {
    try {
      SPreparedStatement.BatchExecResult result;
      long[] retVal;

      // The parent helper runs the batches; the outcome it returns decides how the long counts are
      // built.
      result = executePreparedAnyBatch();

      switch (result) {

        case BATCH_EXEC_NO_BATCHES:
          // An empty batch gives an empty array rather than an error.
          retVal = new long[0];
          break;

        case BATCH_EXEC_SUCCEEDED:
          // Counts come from the executor's results, merged with any parameter conversion errors,
          // and are treated as multiple parameter sets.
          retVal = processLargeBatchResults(m_queryExecutor.getResults(),
                  getBatchParamConversionErrors(),
              SStatement.BatchType.MULTI_PARAM_SET);
          break;

        // If all batches errored trying to transform an input param conversion,
        // then short-circuit this and just return the errors.
        case BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION:
          // Null is passed as the results because no parameter set reached execution.
          retVal = processLargeBatchResults(null, getBatchParamConversionErrors(),
              SStatement.BatchType.MULTI_PARAM_SET);
          break;

        default:
          // An outcome with no case here ends as this runtime error, which the catch below turns
          // into a SQLException.
          throw new RuntimeException("Invalid enum value: " + result.name());
      }

      return retVal;
    }
    catch (Exception e) {
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
  }

  // All of these are 4.2 extensions
  @Override
  public synchronized long executeLargeUpdate() throws SQLException {
    // Delegates to the parent's executeAnyUpdate and returns its result as the long count.
    return executeAnyUpdate();
  }

  @Override
  public synchronized long executeLargeUpdate(String sql) throws SQLException {
    // Once the statement is confirmed open, each SQL-text form of executeLargeUpdate fails with a
    // non-transient INVALID_STMT_ACTION, because a prepared statement runs only its own SQL, as
    // JDBC requires. A closed statement fails in checkIfOpen instead.
    try {
      LogUtilities.logFunctionEntrance(m_logger, sql);
      checkIfOpen();

      throw ExceptionConverter.getInstance().toSQLException(
          JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
    }
    catch (Exception e) {
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
  }

  @Override
  public synchronized long executeLargeUpdate(String sql, int autoGeneratedKeys) throws
      SQLException {
    try {
      LogUtilities.logFunctionEntrance(m_logger, sql, autoGeneratedKeys);
      checkIfOpen();

      throw ExceptionConverter.getInstance().toSQLException(
          JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
    }
    catch (Exception e) {
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
  }

  @Override
  public synchronized long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
    try {
      LogUtilities.logFunctionEntrance(m_logger, sql, columnIndexes);
      checkIfOpen();

      throw ExceptionConverter.getInstance().toSQLException(
          JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
    }
    catch (Exception e) {
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
  }

  @Override
  public synchronized long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
    try {
      LogUtilities.logFunctionEntrance(m_logger, sql, columnNames);
      checkIfOpen();

      throw ExceptionConverter.getInstance().toSQLException(
          JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
    }
    catch (Exception e) {
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
  }

  @Override
  public synchronized long getLargeUpdateCount() throws SQLException {
    return getAnyUpdateCount();
  }

  @Override
  public synchronized long getLargeMaxRows() throws SQLException {
    try {
      LogUtilities.logFunctionEntrance(m_logger);
      checkIfOpen();

      // property 2 holds the statement's max rows
      return m_statement.getProperty(DSIStatement.MAX_ROWS_PROPERTY).getLong();
    }
    catch (Exception e) {
      throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }
  }

  @Override
  public synchronized void setLargeMaxRows(long max) throws SQLException {
    // Passes the long limit to the parent helper without narrowing it to int.
    setAnyMaxRows(max);
  }
}
