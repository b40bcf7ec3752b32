/*
 * Carries per-query state for results that the server may return as downloadable files, and runs
 * staging (volume ingestion) operations delivered in direct results. The constructor may clear the
 * proxy port and starts an empty list of download handlers. The counters and the retry flag are
 * left for the download and fetch code to update. When a direct-results response flags a staging
 * operation and native query mode is on, the first Arrow batch is decoded into a list of operation
 * details. Those details are checked and passed to the ingestion manager, and the operation type
 * and path are then stored in the telemetry context.
 */
package com.nortevik.client.spark.jdbc;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.HiveExecutionContext;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TRowSet;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TSparkArrowBatch;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TSparkDirectResults;
import com.nortevik.client.spark.arrow.ArrowBuffer;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension of {@link HiveExecutionContext} for
 * running contexts downloadable result data.
 * The handled functions are:
 * 1. construct telemetry log
 * 2. construct the ResultFileDownloadHandlers
 */
public class DownloadableExecutionContext extends HiveExecutionContext {

  public DownloadableExecutionContext(
      HiveJDBCSettings settings) {
    super(settings);
    // The proxy port is changed on the settings object passed in, so every holder of that same
    // object sees -1 afterwards.
    if(settings.m_proxySettings.m_InvalidPortProxyCloudFetch) {
      settings.m_proxySettings.m_proxyPort = -1;
    }
    m_resultFileDownloadHandlers = new ArrayList<>();
  }

  public ArrayList<ResultFileDownloadHandler> m_resultFileDownloadHandlers;
  public int m_numConsecutiveResultFileDownloadRetries = 0;
  public long m_downloadedResultFilesSize;

  // by default, we don't need to retry the file download
  public boolean m_downloadNeedRetry = false;

  @Override
 protected void handleDirectResultsResp(ILogger logger, TSparkDirectResults directResults) throws ErrorException {
  // Base handling of the direct results runs first, before any staging work.
  super.handleDirectResultsResp(logger, directResults);
    if(directResults.getResultSetMetadata() != null && directResults.getResultSetMetadata().isIsStagingOperation() && m_settings.m_useNativeQuery) {

      TRowSet rowSet = directResults.getResultSet().getResults();
      if(rowSet == null)
      {
        throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.GENERAL_ERROR_UC_INGESTION.name(),
          " Direct Result returned the null row.");
      }
      TSparkArrowBatch batch = rowSet.getArrowBatches().get(0);
      ArrowBuffer buffer = new ArrowBuffer(logger, directResults.getResultSetMetadata().getSchema().getColumns(),directResults.getResultSetMetadata().isLz4Compressed(),m_settings);
      buffer.deserializeBatch(batch);

      List<String> ucVolIngestionOpDetails = buffer.getUCVolIngestionOpDetails();
      UCVolumeIngestionManager ucVolumeIngestionManager = new UCVolumeIngestionManager(logger, m_settings);
      String operation = ucVolIngestionOpDetails.get(STAGING_OPERATION_INDEX);
      // Any operation other than REMOVE needs at least one allowed local path, and a null or empty
      // list fails here; the comparison ignores case, so "remove" also passes.
      if((m_settings.m_stagingAllowedLocalPaths == null  || m_settings.m_stagingAllowedLocalPaths.size() == 0 )
        && !(operation.equalsIgnoreCase(DownloadableExecutionContext.STAGING_OPERATION_REMOVE))){
        throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.INVALID_STAGING_ALLOWED_LOCAL_PATHS_UC_INGESTION.name());
      }
      // Fewer than three detail entries are rejected before the ingestion manager sends anything.
      if (ucVolIngestionOpDetails.size() < 3) {
        throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.GENERAL_ERROR_UC_INGESTION.name(),
          "Staging operation details are not sufficient to send the HTTP request .");
      }

      ucVolumeIngestionManager.performOperations(ucVolIngestionOpDetails);
      m_telemetryContext.m_volume_operation_type = ucVolIngestionOpDetails.size() > 0 ? ucVolIngestionOpDetails.get(STAGING_OPERATION_INDEX) : null;
      // The path is the fourth detail entry; with exactly three entries it stays null.
      m_telemetryContext.m_volume_path = ucVolIngestionOpDetails.size() > 3 ? ucVolIngestionOpDetails.get(3) : null;
    }
  }

  public static final int STAGING_OPERATION_INDEX = 0;
  public static final String STAGING_OPERATION_REMOVE = "REMOVE";

}
