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

/**
 * Process-wide coordinator that owns one thread pool shared by all registered HS2 clients. The
 * pool lives from the first registerClient until the last unregisterClient.
 */
public class ResultFileDownloadManager 
{
    private ResultFileDownloadManager()
    {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
    }

    /**
     * Synchronized so that two concurrent first calls cannot create two managers.
     */
    public static synchronized ResultFileDownloadManager getResultFileDownloadManager()
    {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        if (null == s_resultFileDownloadManager)
        {
            s_resultFileDownloadManager = new ResultFileDownloadManager();
        }
        return s_resultFileDownloadManager;
    }

    public synchronized void registerClient(HS2Client hs2Client)
    {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        m_registeredClients.add(hs2Client);
        // The pool is built only when none exists or the previous one was shut down. Its size
        // comes from the client that triggers creation, and later clients reuse it unchanged
        // whatever their own settings are.
        if (null == m_threadPool || m_threadPool.isShutdown())
        {
            // One thread beyond m_maxDownloadThreads is reserved for the monitor, which loops
            // until stopped. With a maximum of 10 there are 11 threads: 1 monitor and 10
            // downloads. The queue is unbounded, so submit does not reject while the pool is
            // running.
            m_threadPool = new ThreadPoolExecutor(
                hs2Client.m_settings.m_downloadableResultSettings.m_maxDownloadThreads + 1,
                hs2Client.m_settings.m_downloadableResultSettings.m_maxDownloadThreads + 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

            // start the download monitor first
            m_threadPool.execute(ResultFileDownloadMonitor.getResultFileDownloadMonitor());
        }
    }

    public synchronized void unregisterClient(HS2Client hs2Client)
    {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        m_registeredClients.remove(hs2Client);
        // Only the last client to leave tears down the monitor and the pool.
        if (m_registeredClients.isEmpty())
        {
            // stop the download monitor
            ResultFileDownloadMonitor.getResultFileDownloadMonitor().stop();
            ResultFileDownloadMonitor.s_resultFileDownloadMonitor = null; // the next pool starts a new one
            // The monitor is stopped before the shutdown because its loop never ends on its own
            // and the pool could not terminate while it runs.
            m_threadPool.shutdown();
            // The caller waits here while holding the manager lock, so registerClient cannot build
            // a new pool while the old one is still running. An interrupt ends the wait early and
            // the interrupt flag is restored.
            while (!m_threadPool.isTerminated())
            {
                try
                {
                    Thread.sleep(10L);
                }
                catch (InterruptedException e)
                {
                    LogUtilities.logWarning("Got an InterruptedException while trying to shuteown the thread pool: "
                            + e.getMessage(), hs2Client.getLogger());
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Only queues one handler per link, in the order given. Nothing is submitted here; scheduling
     * happens in getNextDownloadedFile. Links with no rows get no handler.
     */
    public void addFileLinks(DownloadableExecutionContext executionContext, List<TSparkArrowResultLink> fileLinks)
    {
        LogUtilities.logFunctionEntrance(executionContext.getLogger());
        for (TSparkArrowResultLink resultLink : fileLinks)
        {
            if (resultLink.getRowCount() > 0L) // skip links that carry no rows
            {
                executionContext.m_resultFileDownloadHandlers.add(new ResultFileDownloadHandler(executionContext, resultLink));
            }
        }
    }

    public static synchronized boolean isResultDownloadManagerCreated()
    {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        if (null == s_resultFileDownloadManager)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * @param executionContext
     * @param serverRowSet
     * @return return if there is no more row or not
     *
     * @throws ErrorException
     */
    public boolean getNextDownloadedFile(DownloadableExecutionContext executionContext,
            RowsetBuffer<HiveServer2BaseBuffer> serverRowSet)
            throws ErrorException
    {
        // Returns false when a file has been loaded into the buffer. Returns true when nothing was
        // delivered: no links remain, nothing is scheduled, or a retriable error occurred (with
        // m_serverHasMoreRows set).
        LogUtilities.logFunctionEntrance(executionContext.getLogger());
        ArrowBuffer arrowBuffer = (ArrowBuffer) serverRowSet.getBuffer();

        if (executionContext.m_resultFileDownloadHandlers.isEmpty())
        {
            return true;
        }

        //remove the links which are before the current startRowOffset
        for (int i = 0; i < executionContext.m_resultFileDownloadHandlers.size(); i++)
        {

            TSparkArrowResultLink resultLink = executionContext.m_resultFileDownloadHandlers.get(i).m_resultLink;
            // A link covers rows [start, start + count). It is stale once that end is at or before
            // the driver offset. For example, start 100, count 50 and offset 150 is dropped. i--
            // keeps the index on the element that shifted into the removed slot.
            if (resultLink.getStartRowOffset() + resultLink.getRowCount() <= executionContext.m_driverSideStartRowOffset)
            {
                executionContext.m_resultFileDownloadHandlers.remove(i);
                i--;
            }
        }

        // check what to download
        for (ResultFileDownloadHandler resultFileDownloadHandler : executionContext.m_resultFileDownloadHandlers)
        {
            if (resultFileDownloadHandler.m_isDownloadScheduled)
            {
                continue;
            }

            // Scheduling stops at the first link that would push the in-flight bytes over
            // m_arrowMaxBytesPerFetch, so downloads start strictly in link order. With a limit of
            // 100 MB and 80 MB in flight, a 30 MB link waits.
            if (resultFileDownloadHandler.m_executionContext.m_downloadedResultFilesSize
                + resultFileDownloadHandler.m_resultLink.getBytesNum()
                > arrowBuffer.m_settings.m_arrowMaxBytesPerFetch)
            {
                break;
            }

            try
            {
                m_threadPool.submit(resultFileDownloadHandler);
            }
            catch (RejectedExecutionException e)
            {
                LogUtilities.logWarning("The download task has been rejected by the thread pool: " + e.getMessage(),
                                        executionContext.getLogger());
                break;
            }

            // The flag and byte count are updated only after a successful submit, so a rejected
            // handler is tried again on the next call.
            resultFileDownloadHandler.m_isDownloadScheduled = true;
            resultFileDownloadHandler.m_executionContext.m_downloadedResultFilesSize += 
                resultFileDownloadHandler.m_resultLink.getBytesNum();
        }

        // try to get the first downloaded file
        for (int i = 0; i < executionContext.m_resultFileDownloadHandlers.size(); i++)
        {
            // Only the first scheduled handler in list order is consumed, which keeps rows in
            // order. checkAndHandleDownloadError waits for it if it is still downloading.
            ResultFileDownloadHandler resultFileDownloadHandler =
                executionContext.m_resultFileDownloadHandlers.get(i);
            if (resultFileDownloadHandler.m_isDownloadScheduled)
            {
                if (checkAndHandleDownloadError(resultFileDownloadHandler, executionContext))
                {
                    // it is a retriable error, mark that the server has more rows so the request is resubmitted.
                    executionContext.m_serverHasMoreRows = true;
                    return true;
                }
                else
                {
                    //the result file has been downloaded,

                    arrowBuffer.m_resultFile = resultFileDownloadHandler.m_resultFile;
                    // The buffer reads exactly this link's row count from the file.
                    arrowBuffer.m_totalRowsNeeded = resultFileDownloadHandler.m_resultLink.getRowCount();
                    arrowBuffer.initializeBuffer();
                    // Update position of m_driverSideStartRowOffset
                    executionContext.m_driverSideStartRowOffset += 
                        resultFileDownloadHandler.m_resultLink.getRowCount();

                    // we may downlod mulit files at the sametime, we must maintain m_downloadedResutlFIleSize
                    resultFileDownloadHandler.m_executionContext.m_downloadedResultFilesSize -= 
                        resultFileDownloadHandler.m_resultLink.getBytesNum();
                    // Removing the handler and lowering the in-flight bytes frees budget for the
                    // next call to schedule further links.
                    executionContext.m_resultFileDownloadHandlers.remove(i);
                    return false;
                }
            }
        }

        return true;
    }

    // If downloading finished with error, returns true.
    // Otherwise returns false
    private boolean checkAndHandleDownloadError(ResultFileDownloadHandler resultFileDownloadHandler,
                                                DownloadableExecutionContext executionContext) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(executionContext.getLogger());
        // Always call this even though it may not do anything.
        // The function checks if the file was downloaded and 
        // waits if the file is still downloading.
        if (resultFileDownloadHandler.isFileDownloadSuccessfully()) 
        {
            // A success resets the counter, so the retry limit counts only failures in a row.
            executionContext.m_numConsecutiveResultFileDownloadRetries = 0;
            executionContext.m_downloadNeedRetry = false;
            return false;
        }
        // Failed to Download
        // If we fail to download here, then we should disregard all download and refresh.
        for (ResultFileDownloadHandler handlerToBeCanceled : executionContext.m_resultFileDownloadHandlers) 
        {
            // Every handler of this context is flagged, including unscheduled ones. The monitor
            // aborts only requests that were registered with it.
            ResultFileDownloadMonitor.getResultFileDownloadMonitor().stopDownloadTask(handlerToBeCanceled.m_httpRequest);
        }

        // With the handlers and the byte count cleared, the links must be obtained again by
        // resubmitting the request.
        executionContext.m_resultFileDownloadHandlers.clear();
        resultFileDownloadHandler.m_executionContext.m_downloadedResultFilesSize = 0;

        // Getting here means downloading failed
        // Check the download error
        // 1. If the link is expired, the download error is retriable, need to refresh the links.
        // 2. If the download thread is timeout, the download error is retriable.
        // 3. The returned HTTP error code is in the list of RetriableHttpCodesForDownloadableResult, 
        //    the download error is retriable.
        // 4. If all download errors are configured as retriable, the download error is retriable.
        // For those retriable errors, execution will be retried if the number of retries has not reached
        // MaxConsecutiveResultFileDownloadRetries
        if (!resultFileDownloadHandler.m_isLinkExpired
                && !resultFileDownloadHandler.m_isDownloadTimedout
                && !resultFileDownloadHandler.m_executionContext.m_settings.m_downloadableResultSettings
                      .m_retriableHttpCodeForDownloadableResult
                      .IsNumberInIntervals(resultFileDownloadHandler.m_httpCode) 
                && !resultFileDownloadHandler.m_executionContext.m_settings.m_downloadableResultSettings
                      .m_isConsiderAllResultFileDownloadErrorsRetriable) 
        {
            // the download error is not retriable, throw error
            throw HiveJDBCCommonDriver.s_HiveMessages
                    .createGeneralException(HiveJDBCMessageKey.FILE_DOWNLOAD_ERROR.name(),
                            new String[] { resultFileDownloadHandler.m_resultLink.getFileLink(),
                            String.valueOf(resultFileDownloadHandler.m_httpCode) });
        }

        // retry the download unless the retry limit has been reached
        LogUtilities.logDebug(String.format("Consecutive ResultFileDownload Retries is %d", 
                              executionContext.m_numConsecutiveResultFileDownloadRetries), 
                              executionContext.getLogger());
        // The post-increment compares the count from before this failure. With a limit of 3,
        // failures one to three retry and the fourth throws. The counter is incremented even when
        // it throws.
        if (executionContext.m_numConsecutiveResultFileDownloadRetries++ >= 
            executionContext.m_settings.m_downloadableResultSettings.m_maxConsecutiveResultFileDownloadRetries) 
        {
            // if all the retries were exausted, throw error (the timeout's own, if the download timed out)
            if (null != resultFileDownloadHandler.m_errorException)
            {
                throw resultFileDownloadHandler.m_errorException;
            }
            throw HiveJDBCCommonDriver.s_HiveMessages
                    .createGeneralException(HiveJDBCMessageKey.FILE_DOWNLOAD_EXCEED_MAX_RETRY_LIMIT.name(),
                            new String[] { resultFileDownloadHandler.m_resultLink.getFileLink(),
                            String.valueOf(executionContext.m_settings.m_downloadableResultSettings
                              .m_maxConsecutiveResultFileDownloadRetries),
                            "MaxConsecutiveResultFileDownloadRetries" });
        }

        // Cleared again by the next successful download.
        executionContext.m_downloadNeedRetry = true;
        return true;
    }

    private HashSet<HS2Client> m_registeredClients = new HashSet<HS2Client>();
    private ThreadPoolExecutor m_threadPool;
    private static ResultFileDownloadManager s_resultFileDownloadManager = null;
}
