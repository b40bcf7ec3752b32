package com.nortevik.client.hivecommon.common;

import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.jdbc.common.SMetaDataProxy;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * This class provides methods that construct result sets of catalog information for connections or
 * prepared statements
 *
 * <p>See base class for more details.
 */
public abstract class HiveMetadataProxy extends SMetaDataProxy {

  /**
   * Creates an instance of HiveMetadataProxy.
   *
   * @param log the logger for logging
   * @param metadataJDBCStatement the statement that owns this proxy
   * @throws SQLException if an exception occurs
   */
  protected HiveMetadataProxy(
      DatabaseMetaData databaseMetaData,
      IResultSet resultSet,
      MetadataSourceID id,
      ILogger log,
      JDBCVersion jdbcVersion,
      SStatement metadataJDBCStatement)
      throws SQLException {
    // The parent statement is assigned only after the base constructor returns, so it is not yet
    // set while the base constructor runs.
    super(databaseMetaData, resultSet, id, log, jdbcVersion);
    this.m_parentStatement = metadataJDBCStatement;
  }
}
