/*
 * Fetches query results over the HS2 Thrift protocol and switches to downloading result files when
 * the server returns result links instead of rows. fetchNRows first fetches from the server.
 * Without links it serves those rows directly. With links it lazily gets a download manager from
 * the Spark driver, feeds it the links, and pulls downloaded files into the rowset buffer,
 * fetching fresh links on retry or while the server has more rows. disconnect and transport
 * failures both unregister this client from that manager, and contexts are created as
 * DownloadableExecutionContext because fetchNRows casts to it.
 */
package com.nortevik.client.spark.jdbc;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.exceptions.OperationCanceledException;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.HS2Client;
import com.nortevik.client.hivecommon.api.HiveExecutionContext;
import com.nortevik.client.hivecommon.api.HiveServer2BaseBuffer;
import com.nortevik.client.hivecommon.api.RowsetBuffer;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * <p>
 * The client use HS2 Thrift protocol to communicate with server.
 * </p>
 */
public class DowloadableFetchClient extends HS2Client {
    /**
     * Null until the first fetch that returns result links; then obtained from the driver for this
     * client and reused on later calls.
     */
    private ResultFileDownloadManager m_resultFileDownloadManager;

    public DowloadableFetchClient(HiveJDBCSettings in_settings, TProtocol in_protocol,
            ILogger in_logger, IWarningListener in_listener) throws ErrorException {
        super(in_settings, in_protocol, in_logger, in_listener);
    }

    /**
     * Unregistering in finally removes this client from the download manager even when the
     * superclass disconnect throws; the catch rethrows the same exception unchanged.
     */
    public void disconnect() throws ErrorException {
        LogUtilities.logFunctionEntrance(this.m_logger);
        try {
            super.disconnect();
        } catch(ErrorException e){
            throw e;
        } finally {
            unregisterClient();
        }
    }

    public void fetchNRows(
            HiveExecutionContext in_executionContext,
            RowsetBuffer<HiveServer2BaseBuffer> in_rowsetBuffer,
            int in_numRows) throws ErrorException, OperationCanceledException {
        LogUtilities.logFunctionEntrance(this.m_logger);

        // Starts by assuming more rows; the server fetch or the download loop clears this when the
        // results end.
        in_rowsetBuffer.m_bufferHasMoreRows = true;
        // fetch from the server if result files URLs are not returned
        if (!in_executionContext.m_isServerReturnedResultLinks) {
            // This fetch may set m_isServerReturnedResultLinks, so the flag is tested again right
            // after it to pick between plain rows and file links.
            fetchFromServer(in_executionContext, in_rowsetBuffer, in_numRows);
            if (!in_executionContext.m_isServerReturnedResultLinks) {
                // return the rows from the server
                if (in_rowsetBuffer.m_bufferHasMoreRows) {
                    // The operation stays marked open while the buffer holds rows, and is closed
                    // as soon as the server reports no more, even if rows remain buffered.
                    in_executionContext.m_hasOpenOperation = true;
                }
                if (!in_executionContext.m_serverHasMoreRows) {
                    this.closeOperation(in_executionContext);
                }

                return;
            } else {
                // get the result links from the server and hand over to ResultFileDownloadManager
                if (null == m_resultFileDownloadManager) {
                    // The cast assumes the driver singleton is a SparkJDBC42Driver, while
                    // unregisterClient checks this with instanceof first.
                    m_resultFileDownloadManager = ((SparkJDBC42Driver) DSIDriverSingleton.getInstance())
                            .getResultFileDownloadManager(this);
                }

                m_resultFileDownloadManager.addFileLinks((DownloadableExecutionContext) in_executionContext,
                        in_rowsetBuffer.getBuffer().m_hiveServer2Buffer.getResults().getResultLinks());
            }
        }

        // This check runs on every call that reaches download mode, before any file is read:
        // downloads fail when SSL is required but the server SSL settings are absent or disabled.
        if (in_executionContext.m_settings.m_downloadableResultSettings.m_isSslRequiredForQueryResultDownload &&
                (null == in_executionContext.m_settings.m_serverSSLSettings
                        || !in_executionContext.m_settings.m_serverSSLSettings.m_enableSSL)) {
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                    HiveJDBCMessageKey.FILE_DOWNLOAD_SSL_NOT_ENABLED.name());
        }

        DownloadableExecutionContext downloadableExecutionContext = (DownloadableExecutionContext) in_executionContext;
        // The loop runs while getNextDownloadedFile returns true. Each pass either fetches new
        // links (on retry or when the server has more rows) or, with neither, clears the buffer
        // flag, closes the operation and returns.
        while (m_resultFileDownloadManager.getNextDownloadedFile(downloadableExecutionContext, in_rowsetBuffer)) {
            if (downloadableExecutionContext.m_downloadNeedRetry
                    || downloadableExecutionContext.m_serverHasMoreRows) {
                // need to get more new links
                fetchFromServer(in_executionContext, in_rowsetBuffer, in_numRows);
                // correctHasMoreRowsResult chooses the source of the server flag: the Thrift
                // buffer's own hasMoreRows, or the rowset buffer flag set by the fetch.
                if (correctHasMoreRowsResult()) {
                    in_executionContext.m_serverHasMoreRows = in_rowsetBuffer.getBuffer().m_hiveServer2Buffer
                            .isHasMoreRows();
                } else {
                    in_executionContext.m_serverHasMoreRows = in_rowsetBuffer.m_bufferHasMoreRows;
                }
                // got new links
                m_resultFileDownloadManager.addFileLinks(downloadableExecutionContext,
                        in_rowsetBuffer.getBuffer().m_hiveServer2Buffer.getResults().getResultLinks());
                // Waits only when retrying and the wait time is positive; a zero or negative
                // setting retries at once.
                if (downloadableExecutionContext.m_downloadNeedRetry &&
                        in_executionContext.m_settings.m_downloadableResultSettings.m_downloadRetryWaitTime > 0) {
                    try {
                        Thread.sleep(in_executionContext.m_settings.m_downloadableResultSettings
                                .m_downloadRetryWaitTime);
                    } catch (InterruptedException e) {
                        // Restores the interrupt status and logs the error, then lets the loop go
                        // on instead of stopping the fetch.
                        Thread.currentThread().interrupt();
                        LogUtilities.logWarning("Got an exception while waiting for retry: " + e.getMessage(),
                                m_logger);
                    }
                }
            } else {
                // No more result links
                in_rowsetBuffer.m_bufferHasMoreRows = false;
                // Server reached the end of the results
                this.closeOperation(downloadableExecutionContext);
                return;
            }
        } // no results are left to consume

        // With zero buffered rows this becomes false, so the caller sees the end of results; any
        // positive count keeps it true.
        in_rowsetBuffer.m_bufferHasMoreRows = (0 < in_rowsetBuffer.getNumRows());
    }// end fetchNRows

    /**
     * A dropped transport unregisters the client before the error is built, so the manager does
     * not keep a dead client.
     */
    protected ErrorException handleTTransportException (TTransportException in_e, String in_thrownBy) {
        LogUtilities.logFunctionEntrance(this.m_logger);
        unregisterClient();
        return super.handleTTransportException(in_e, in_thrownBy);
    }

    protected HiveExecutionContext createExecutionContext() {
        LogUtilities.logFunctionEntrance(this.m_logger);
        // Must keep returning DownloadableExecutionContext, since fetchNRows casts every context
        // to that type.
        return new DownloadableExecutionContext(m_settings);
    }

    private void unregisterClient() {
        LogUtilities.logFunctionEntrance(this.m_logger);
        if (DSIDriverSingleton.getInstance() instanceof SparkJDBC42Driver) {
            SparkJDBC42Driver spark = (SparkJDBC42Driver) DSIDriverSingleton.getInstance();
            // The manager is touched only after it has been created, so disconnecting a client
            // that never downloaded files leaves it alone.
            if (ResultFileDownloadManager.isResultDownloadManagerCreated()) {
                ResultFileDownloadManager resultFileDownloadManager =
                        spark.getResultFileDownloadManager(this);
                resultFileDownloadManager.unregisterClient(this);
            }
        }
    }
}
