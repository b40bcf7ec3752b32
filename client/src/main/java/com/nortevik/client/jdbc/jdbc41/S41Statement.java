package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC 4.1 statement. It creates JDBC 4.1 forward-only result sets and keeps the
 * close-on-completion flag.
 */
public class S41Statement extends SStatement {
  /**
   * Initializes a new instance of the S41Statement class.
   *
   * @param statement               The underlying DSI Statement to be executed.
   * @param parentConnection        The parent connection for this statement.
   * @param resultSetType The result set type asked for
   * @throws SQLException if there is an error.
   */
  public S41Statement(IStatement statement, SConnection parentConnection,
      int resultSetType) throws SQLException {
    super(statement, parentConnection, resultSetType);
    // This is set after the base constructor returns, so the JDBC 4.1 version is in place only
    // once construction has finished.
    m_jdbcVersion = JDBCVersion.JDBC41;
  }

  // ======== Overrided java.sql.Statement functions. ========

  protected ResultSet createResultSet(IResultSet resultSet, boolean updatable,
      int fetchSize) throws SQLException {

    // This makes the same choice as the prepared statement: an updatable or read-only forward-only
    // wrapper, with the fetch size set before it is returned.
    ResultSet rs = updatable ?
        (new S41UpdatableForwardResultSet(this, resultSet, getLogger())) :
        (new S41ForwardResultSet(this, resultSet, getLogger()));
    rs.setFetchSize(fetchSize);
    return rs;

  }

  synchronized public void closeOnCompletion() throws SQLException {
    try {
      LogUtilities.logFunctionEntrance(getLogger());

      // On a closed statement this throws instead of setting the flag. This method only records
      // the flag.
      checkIfOpen();

      m_closeOnCompletion = true;
    } catch (Exception e) {
      throw ExceptionConverter.getInstance()
          .toSQLException(e, getWarningListener(), getLogger());
    }

  }

  synchronized public boolean isCloseOnCompletion() throws SQLException {
    try {
      LogUtilities.logFunctionEntrance(getLogger());

      checkIfOpen();

      return m_closeOnCompletion;
    } catch (Exception e) {
      throw ExceptionConverter.getInstance()
          .toSQLException(e, getWarningListener(), getLogger());
    }
  }
}
