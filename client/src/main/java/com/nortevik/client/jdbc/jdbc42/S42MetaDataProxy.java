/*
 * Wraps a driver result set produced for a DatabaseMetaData call as a JDBC 4.2 result set. Column
 * metadata is built lazily on the first getMetaData call and then reused. The typed getObject
 * forms check that the result set is open, hand conversion to ResultSetUtilities, and turn any
 * failure into a SQLException.
 */
package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SMetaDataProxy;
import com.nortevik.client.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.DatabaseMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** 42 version of the MetaDataProxy wrapper object. */
public class S42MetaDataProxy extends SMetaDataProxy {

  public S42MetaDataProxy(DatabaseMetaData proxyDbMeta, IResultSet dsResultSet,
                          MetadataSourceID mdSrc, ILogger logger) throws SQLException {
    super(proxyDbMeta, dsResultSet, mdSrc, logger, JDBCVersion.JDBC42);
  }

  public ResultSetMetaData getMetaData() throws SQLException {

    // generateMetadataList runs before m_resultSetColumns is read, and only while no metadata is
    // cached, so repeat calls return the same object.
    if (null == m_resultMetaData) {
      generateMetadataList();
      m_resultMetaData = new S42ResultSetMetaData(m_resultSetColumns, m_logger, m_warningListener);
    }

    return m_resultMetaData;
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {

    try {
      LogUtilities.logFunctionEntrance(m_logger, columnIndex, type);
      checkIfOpen();

      return ResultSetUtilities.getObjectByType(this, columnIndex, type);
    } catch (Exception e) {
      throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
    }
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {

    LogUtilities.logFunctionEntrance(m_logger, columnLabel, type);

    // findColumn resolves the label to a column index, so the open check and the conversion both
    // happen in the index form.
    return getObject(findColumn(columnLabel), type);
  }

}
