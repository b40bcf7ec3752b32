package com.nortevik.client.spark.jdbc;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.exceptions.OperationCanceledException;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.HS2Client;
import com.nortevik.client.hivecommon.api.HS2ClientWrapper;
import com.nortevik.client.hivecommon.api.HiveExecutionContext;
import com.nortevik.client.hivecommon.api.HiveOperationContext;
import com.nortevik.client.hivecommon.api.HiveServer2BaseBuffer;
import com.nortevik.client.hivecommon.api.RowsetBuffer;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc.common.CommonTestProperty;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;
import com.nortevik.client.spark.api.SparkHS2OAuthClientWrapper;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

@SuppressWarnings("rawtypes")
/**
 * An HS2 client that implement the fetch result actions with the implementation downloading the result files.
 */
public class DownloadableFetchClient extends HS2Client {

  /**
   * The constructor.
   * @param settings the settings
   * @param inProtocol the protocol
   * @param logger the logger
   * @param warningListener the warning handler
   * @throws ErrorException if error was returned from creating client.
   */
  public DownloadableFetchClient(
      HiveJDBCSettings settings,
      TProtocol inProtocol,
      ILogger logger,
      IWarningListener warningListener) throws ErrorException {

    super(settings, inProtocol, logger, warningListener);
  }

  /**
   * The download manager registration is dropped in finally, so it happens even when the parent
   * disconnect throws.
   */
  @Override
  public void disconnect() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);
    try {
      super.disconnect();
    } catch (ErrorException e) {
      throw e;
    } finally {
      unregisterClient();
    }
  }

  /**
   * Plain rowsets are fetched and returned directly. Once the server answers with result links,
   * the links go to the download manager. Each pass then asks it for the next downloaded file and
   * fetches more links from the server between passes.
   */
  @Override
  @SuppressWarnings("unchecked")
  /**
   * Fetches up to <code>maxRows</code> rows and places them in the rowset
   * buffer. This function assumes there are no rows currently in the buffer.
   *
   * @param context The HiveOperationContext of the operation.
   * @param rowsetBuffer The buffer where fetched rows should be placed.
   * @param maxRows The maximum number of rows to fetch.
   * @throws OperationCanceledException
   * @throws ErrorException
   */
  public void fetchNRows(
      HiveOperationContext context,
      RowsetBuffer<HiveServer2BaseBuffer> rowsetBuffer,
      int maxRows) throws ErrorException, OperationCanceledException {
    LogUtilities.logFunctionEntrance(m_logger);

    // Starts as true. fetchFromServer may clear it, and the last line recomputes it from the rows
    // actually in the buffer.
    rowsetBuffer.m_bufferHasMoreRows = true;

    if (!context.m_isServerReturnedResultLinks) {
      fetchFromServer(context, rowsetBuffer, maxRows);
      // Checked again because the fetch above may switch the context to result links instead of
      // inline rows.
      if (!context.m_isServerReturnedResultLinks) {
        // not a case require to download
        if (rowsetBuffer.m_bufferHasMoreRows) {
          context.m_hasOpenOperation = true;
        }

        if (!context.m_serverHasMoreRows) {
          // no more data, server query has been finished, close it.
          closeOperation(context);
        }

        return;
      } else {
        // The manager is taken lazily from the driver singleton. This cast relies on the singleton
        // being a SparkJDBC42Driver.
        if (null == m_resultFileDownloadManager) {
          m_resultFileDownloadManager =
              ((SparkJDBC42Driver) DSIDriverSingleton.getInstance()).getResultFileDownloadManager(this);
        }

        // got download links
        m_resultFileDownloadManager.addFileLinks((DownloadableExecutionContext) context, 
            rowsetBuffer.getBuffer().m_hiveServer2Buffer.getResults().getResultLinks());

        // Test-only guard. With EnableTestResultFileListLimit set, more than 10 pending requests
        // in the download monitor fails the fetch, reporting the current count.
        if (m_settings.m_commonTestProperty == CommonTestProperty.EnableTestResultFileListLimit) {
          int requestListSize = ResultFileDownloadMonitor.getResultFileDownloadMonitor().getRequestListSize();

          if (requestListSize > RESULT_SET_TEST_LIMIT) {
                throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                        HiveJDBCMessageKey.RESULT_FILE_LIST_TEST.name(),
                        String.valueOf(requestListSize));
          }
        }
      }
    }

    // await download queue and decompress buffer

    if (context.m_settings.m_downloadableResultSettings.m_isSslRequiredForQueryResultDownload &&
        (null == context.m_settings.m_serverSSLSettings || !context.m_settings.m_serverSSLSettings.m_enableSSL)) {
            // Downloads are refused when the settings demand SSL for result downloads but the
            // server connection has no SSL settings or SSL off.
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                    HiveJDBCMessageKey.FILE_DOWNLOAD_SSL_NOT_ENABLED.name());
    }

    DownloadableExecutionContext hiveExecutionContext = (DownloadableExecutionContext) context;
    if (null == m_resultFileDownloadManager) {
      // unregistered meanwhile (disconnect or transport error): register again
      m_resultFileDownloadManager =
          ((SparkJDBC42Driver) DSIDriverSingleton.getInstance()).getResultFileDownloadManager(this);
    }

    while (m_resultFileDownloadManager.getNextDownloadedFile(hiveExecutionContext, rowsetBuffer)) {
      // Close the server operation only when no retry is pending and the server reported no more
      // rows. Otherwise keep pulling links.
      if (!hiveExecutionContext.m_downloadNeedRetry && !hiveExecutionContext.m_serverHasMoreRows) {
        // all download completed, finished.
        rowsetBuffer.m_bufferHasMoreRows = false;
        closeOperation(hiveExecutionContext);
        return;
      }

      // fetch results again
      fetchFromServer(context, rowsetBuffer, maxRows);

      // When correctHasMoreRowsResult() is true, the server flag comes straight from the Thrift
      // response.
      if(correctHasMoreRowsResult()) {
          context.m_serverHasMoreRows = rowsetBuffer.getBuffer().m_hiveServer2Buffer.isHasMoreRows();
      } else {
          // These are distinct flags to check, so we need to copy
          // m_bufferHasMoreRows to m_serverHasMoreRows.

          context.m_serverHasMoreRows = rowsetBuffer.m_bufferHasMoreRows;
      }

      // New links are handed to the manager before the retry wait below.
      m_resultFileDownloadManager.addFileLinks(
          hiveExecutionContext,
          rowsetBuffer.getBuffer().m_hiveServer2Buffer.getResults().getResultLinks());

      // The wait applies only when a retry is pending and a positive wait time is set. The value
      // goes to Thread.sleep, so it is in milliseconds.
      if (hiveExecutionContext.m_downloadNeedRetry &&
          context.m_settings.m_downloadableResultSettings.m_downloadRetryWaitTime > 0) {
        // need sleep
        try {
          Thread.sleep(context.m_settings.m_downloadableResultSettings.m_downloadRetryWaitTime);
        } catch (InterruptedException e) {
          // Restore the interrupt flag so callers can still see it. The loop carries on rather
          // than aborting.
          Thread.currentThread().interrupt();
          LogUtilities.logWarning("Got an exception while waiting for retry: " + e.getMessage(), m_logger);
        }
      }
    }

    // Once the manager returns false, more rows are reported exactly when the buffer holds any.
    rowsetBuffer.m_bufferHasMoreRows = 0 < rowsetBuffer.getNumRows();
  }

  @Override
  protected ErrorException handleTTransportException(TTransportException e, String query) {
      LogUtilities.logFunctionEntrance(m_logger);
      // A transport failure drops the registration before the error is built, so the next download
      // registers again.
      unregisterClient();
      return super.handleTTransportException(e, query);
  }

  @Override
  protected HiveExecutionContext createExecutionContext() {
    LogUtilities.logFunctionEntrance(m_logger);
    return new DownloadableExecutionContext(m_settings);
  }

  private ResultFileDownloadManager m_resultFileDownloadManager;
  private final int RESULT_SET_TEST_LIMIT = 10;

  // dereference from the download manager
  private void unregisterClient() {
      LogUtilities.logFunctionEntrance(m_logger);
      // Nothing to unregister when the driver singleton is another driver type.
      if (! (DSIDriverSingleton.getInstance() instanceof SparkJDBC42Driver)) {
          return;
      }
      SparkJDBC42Driver hiveJDBC42Driver = (SparkJDBC42Driver) DSIDriverSingleton.getInstance();
      // Only call into the manager when one has already been created.
      if (ResultFileDownloadManager.isResultDownloadManagerCreated()) {
          hiveJDBC42Driver.getResultFileDownloadManager(this).unregisterClient(this);
      }
      // registers again on the next download: the pool may have been shut down
      m_resultFileDownloadManager = null;
  }

  @Override
  protected HS2ClientWrapper fetchOauthClientWrapper(
      TProtocol protocol, ILogger logger) throws ErrorException {
    return new SparkHS2OAuthClientWrapper(protocol, logger, m_settings, m_telemetryManager);
  }
}
