package com.nortevik.client.spark.jdbc;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.hivecommon.api.HS2Client;
import com.nortevik.client.hivecommon.api.HiveServer2BaseBuffer;
import com.nortevik.client.hivecommon.api.RowsetBuffer;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TSparkArrowResultLink;
import com.nortevik.client.spark.arrow.ArrowBuffer;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ResultFileDownloadManager {


    public void addFileLinks(DownloadableExecutionContext executionContext, List<TSparkArrowResultLink> linkList) {
        LogUtilities.logFunctionEntrance(executionContext.getLogger());
        for (TSparkArrowResultLink link : linkList) {
            if (link.getRowCount() > 0) { // skip links that carry no rows
                executionContext.m_resultFileDownloadHandlers.add(new ResultFileDownloadHandler(executionContext, link));
            }
        }
    }

    public static synchronized boolean isResultDownloadManagerCreated() {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        return null != s_resultFileDownloadManager;
    }

    public boolean getNextDownloadedFile(DownloadableExecutionContext executionContext,
                                         RowsetBuffer<HiveServer2BaseBuffer> rowsetBuffer) throws ErrorException {
        LogUtilities.logFunctionEntrance(executionContext.getLogger());

        ArrowBuffer buffer = (ArrowBuffer) rowsetBuffer.getBuffer();

        if (executionContext.m_resultFileDownloadHandlers.isEmpty()) {
            return true;
        }
        // remove all the links that the data has already been fully downloaded.
        for (int i = 0; i < executionContext.m_resultFileDownloadHandlers.size(); i++) {
            TSparkArrowResultLink resultLink = executionContext.m_resultFileDownloadHandlers.get(i).m_resultLink;
            if (resultLink.getStartRowOffset() + resultLink.getRowCount() < executionContext.m_driverSideStartRowOffset) {
                executionContext.m_resultFileDownloadHandlers.remove(i);
                i--;
            }
        }
        // first loop and submit the new download task
        for (ResultFileDownloadHandler downloadHandler : executionContext.m_resultFileDownloadHandlers) {
            if (downloadHandler.m_isDownloadScheduled) {
                continue;
            }
            if (downloadHandler.m_executionContext.m_downloadedResultFilesSize + downloadHandler.m_resultLink.getBytesNum()
                    <= buffer.m_settings.m_arrowMaxBytesPerFetch ) {
                try {
                    m_threadPool.submit(downloadHandler);
                } catch (RejectedExecutionException e) {
                    LogUtilities.logWarning("The download task has been rejected by the thread pool: " + e.getMessage(),
                            executionContext.getLogger());
                    break;
                }
                downloadHandler.m_isDownloadScheduled = true;
                downloadHandler.m_executionContext.m_downloadedResultFilesSize += downloadHandler.m_resultLink.getBytesNum();
            } else {
                break;
            }
        }
        // second loop and check the first scheduled download
        for (int i = 0; i <  executionContext.m_resultFileDownloadHandlers.size(); i++) {
            ResultFileDownloadHandler downloadHandler = executionContext.m_resultFileDownloadHandlers.get(i);
            if (downloadHandler.m_isDownloadScheduled) {
                if (checkAndHandleDownloadError(downloadHandler, executionContext)) {
                    // it is a retriable error, mark that the server has more rows so the request is resubmitted.
                    executionContext.m_serverHasMoreRows = true;
                    return true;
                }
                buffer.m_resultFile = downloadHandler.m_resultFile;
                buffer.m_totalRowsNeeded = downloadHandler.m_resultLink.getRowCount();
                buffer.initializeBuffer();
                executionContext.m_driverSideStartRowOffset += downloadHandler.m_resultLink.getRowCount();
                downloadHandler.m_executionContext.m_downloadedResultFilesSize -= downloadHandler.m_resultLink.getBytesNum();
                executionContext.m_resultFileDownloadHandlers.remove(i);
                return false;
            }
        }
        return true;
    }

    public static synchronized ResultFileDownloadManager getResultFileDownloadManager() {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        if (null==s_resultFileDownloadManager) {
            s_resultFileDownloadManager = new ResultFileDownloadManager();
        }
        return s_resultFileDownloadManager;
    }
    public synchronized void registerClient(HS2Client client) {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        m_registeredClients.add(client);
        if (null == m_threadPool || m_threadPool.isShutdown()) {
            m_threadPool = new ThreadPoolExecutor(client.m_settings.m_downloadableResultSettings.m_maxDownloadThreads + 1,
                    client.m_settings.m_downloadableResultSettings.m_maxDownloadThreads + 1,
                    0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
            m_threadPool.execute(ResultFileDownloadMonitor.getResultFileDownloadMonitor());
        }
    }

    public synchronized void unregisterClient(HS2Client client) {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        m_registeredClients.remove(client);
        if (m_registeredClients.isEmpty()) {
            ResultFileDownloadMonitor.getResultFileDownloadMonitor().stop();
            m_threadPool.shutdown();
            while (true) {
                if (m_threadPool.isShutdown()) {
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    LogUtilities.logWarning("Got an InterruptedException while trying to shuteown the thread pool: "
                            + e.getMessage(), client.getLogger());
                }
            }
        }
    }


    private ResultFileDownloadManager() {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
    }

    private boolean checkAndHandleDownloadError(ResultFileDownloadHandler downloadHandler,
                DownloadableExecutionContext executionContext) throws ErrorException {

        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        if (!downloadHandler.isFileDownloadSuccessfully()) {
            for (ResultFileDownloadHandler handler : executionContext.m_resultFileDownloadHandlers) {
                ResultFileDownloadMonitor.getResultFileDownloadMonitor().stopDownloadTask(handler.m_httpRequest);
            }
            executionContext.m_resultFileDownloadHandlers.clear();
            downloadHandler.m_executionContext.m_downloadedResultFilesSize = 0;
            if (downloadHandler.m_isLinkExpired
                    || downloadHandler.m_isDownloadTimedout
                    || downloadHandler.m_executionContext.m_settings.m_downloadableResultSettings.m_retriableHttpCodeForDownloadableResult.
                            IsNumberInIntervals(downloadHandler.m_httpCode)
                    || downloadHandler.m_executionContext.m_settings.m_downloadableResultSettings.m_isConsiderAllResultFileDownloadErrorsRetriable) {
                // check consecutive retry error
                if (executionContext.m_numConsecutiveResultFileDownloadRetries++ >=
                        executionContext.m_settings.m_downloadableResultSettings.m_maxConsecutiveResultFileDownloadRetries) {
                    throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                            HiveJDBCMessageKey.FILE_DOWNLOAD_EXCEED_MAX_RETRY_LIMIT.name(),
                            new String[]{downloadHandler.m_resultLink.getFileLink(),
                                    String.valueOf(executionContext.m_settings.m_downloadableResultSettings.
                                            m_maxConsecutiveResultFileDownloadRetries),
                                    "MaxConsecutiveResultFileDownloadRetries"});
                }
                // it is a retriable error, flag the download for retry.
                executionContext.m_downloadNeedRetry = true;
                return true;
            }
            // not a retriable error, throw exception to user
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                    HiveJDBCMessageKey.FILE_DOWNLOAD_ERROR.name(),
                    new String[]{downloadHandler.m_resultLink.getFileLink(), String.valueOf(downloadHandler.m_httpCode)});
        }
        // reset the count
        executionContext.m_numConsecutiveResultFileDownloadRetries = 0;
        executionContext.m_downloadNeedRetry = false;
        return false;
    }

    private HashSet<HS2Client> m_registeredClients = new HashSet<HS2Client>();
    private ThreadPoolExecutor m_threadPool;

    private static ResultFileDownloadManager s_resultFileDownloadManager = null;
}
