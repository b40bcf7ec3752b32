package com.nortevik.client.spark.jdbc;

import com.nortevik.client.hivecommon.DownloadableResultSettings;
import com.nortevik.client.hivecommon.HttpErrorEmulationSettings;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TSparkArrowResultLink;
import com.nortevik.client.jdbc42.internal.apache.http.HttpStatus;
import com.nortevik.client.jdbc42.internal.apache.http.client.config.RequestConfig;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.CloseableHttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpGet;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpUriRequest;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.util.EntityUtils;
import com.nortevik.client.jdbc42.internal.jpountz.lz4.LZ4FrameInputStream;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ResultFileDownloadHandler implements Runnable {
    DownloadableExecutionContext m_executionContext;
    public boolean m_isDownloadScheduled = false;
    private static final int NOTHING_TO_READ_FROM_STREAM = -1;
    /**
     * Used to notify download is finished.
     */
    public Semaphore m_downloadCompletionSemaphore = new Semaphore(0);
    public byte[] m_resultFile;
    public TSparkArrowResultLink m_resultLink;
    public int m_downloadTimeout;
    public boolean m_isLinkExpired;
    public boolean m_isDownloadTimedout = false;

    public int m_httpCode;

    public AtomicBoolean m_isFileDownloadedSuccessfully = new AtomicBoolean(false);
    public AtomicBoolean m_isDownloadFinished;

    int m_resultFileLinkExpiryBuffer;
    boolean m_checkResultFileLinkExpiry = true;
    HttpUriRequest m_httpRequest;
    public ErrorException m_errorException;

    public ResultFileDownloadHandler(DownloadableExecutionContext in_execContex,
                                     TSparkArrowResultLink in_resultLink) {
        LogUtilities.logFunctionEntrance(in_execContex.getLogger());
        this.m_executionContext = in_execContex;
        this.m_resultLink = in_resultLink;
        this.m_isDownloadFinished = new AtomicBoolean(false);
    }

    /**
     * Get if the file is downloaded successfully or not
     *
     * @return true if the file downloaded successfully. false otherwise.
     */
    public boolean isFileDownloadSuccessfully() {
        LogUtilities.logFunctionEntrance(m_executionContext.getLogger());

        try {
            waitForDownloadComplete();
        } catch (ErrorException errorException) {
            LogUtilities.logWarning("Got an ErrorException when waiting for download to complete: " +
                            errorException.getMessage(), m_executionContext.getLogger());
            return false;
        } catch(InterruptedException interruptedException) {
            LogUtilities.logWarning("Got an InterruptedException when waiting for download to complete: " +
                            interruptedException.getMessage(), m_executionContext.getLogger());

            return false;
        }

        return m_isFileDownloadedSuccessfully.get();
    }

    /**
     * Wait until the file is downloaded or download is timed out
     *
     * @throws InterruptedException
     * @throws ErrorException
     */
    private synchronized void waitForDownloadComplete() throws InterruptedException, ErrorException {
        LogUtilities.logFunctionEntrance(m_executionContext.getLogger());

        if (!m_isDownloadFinished.get()) {
            DownloadableResultSettings m_downloadableResultSettings =
                    m_executionContext.m_settings.m_downloadableResultSettings;

            if (m_downloadableResultSettings.m_downloadTimeout > 0) {
                if (!m_downloadCompletionSemaphore.tryAcquire(m_downloadableResultSettings.m_downloadTimeout,
                        TimeUnit.SECONDS))
                {
                    m_isDownloadTimedout = true;
                    throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                            HiveJDBCMessageKey.FILE_DOWNLOAD_TIEMOUT.name(),
                            new String[]{
                                    m_resultLink.getFileLink(),
                                    String.valueOf(m_downloadableResultSettings.m_downloadTimeout),
                                    "ResultFileDownloadTimeout"
                            });
                }
            } else {
                LogUtilities.logInfo("Wait the result file to be downloaded without a timeout. " +
                                "Notice: it may wait forever if the download thread hangs. To avoid the " +
                                "risk of hanging, you can set ResultFileDownloadTimeout" +
                                "to a value greater than zero.",
                        m_executionContext.getLogger());

                m_downloadCompletionSemaphore.acquire();
            }
        }
    }

    @Override
    public void run() {
        LogUtilities.logFunctionEntrance(m_executionContext.getLogger());
        m_isFileDownloadedSuccessfully.set(false);
        m_isLinkExpired = false;
        m_isDownloadTimedout = false;
        // Check if the link is expired
        if (m_checkResultFileLinkExpiry) {
            long expiryTime = m_resultLink.getExpiryTime();
            long currentTime = System.currentTimeMillis();
            if (expiryTime < currentTime
                    || (expiryTime - currentTime <
                    this.m_executionContext.m_settings.m_downloadableResultSettings.m_resultFileLinkExpiryBuffer / 1000)) {
                m_isLinkExpired = true;

                return;
            }
        }
        int httpTimeout = m_executionContext.m_settings.m_downloadableResultSettings.m_downloadTimeout * 1000;
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(httpTimeout)
                .setConnectionRequestTimeout(httpTimeout)
                .setSocketTimeout(httpTimeout).build();
        CloseableHttpClient httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
        m_httpRequest = new HttpGet(m_resultLink.getFileLink());
        ResultFileDownloadMonitor.getResultFileDownloadMonitor().addDownloadTask(m_httpRequest);

        try {
            CloseableHttpResponse httpResponse = httpClient.execute(m_httpRequest);
            m_httpCode = httpResponse.getStatusLine().getStatusCode();
            // An HTTP error is simulated if specified
            HttpErrorEmulationSettings httpErrorEmulationSettings =
                    m_executionContext.m_settings.m_thriftHTTPSettings.m_httpErrorEmulationSettingsMap.get("Download");
            if (null != httpErrorEmulationSettings) {
                httpErrorEmulationSettings.m_apiIndex++;
                if (httpErrorEmulationSettings.shouldEmulateError()) {
                    m_httpCode = httpErrorEmulationSettings.populateEmulatedHttpResponse().getStatusLine().getStatusCode();
                    LogUtilities.logDebug("Emulate Http error code " + m_httpCode + " for downloaidng reasult.",
                            m_executionContext.getLogger());
                }
            }

            if (HttpStatus.SC_OK != m_httpCode) {
                LogUtilities.logWarning(
                        "Got Http status code: " + m_httpCode + " when downloading " + m_resultLink.getFileLink(),
                        m_executionContext.getLogger()
                );
                m_isFileDownloadedSuccessfully.set(false);
            } else {
                if (m_executionContext.m_isLz4Compressed) {
                    byte[] lz4Bytes = EntityUtils.toByteArray(httpResponse.getEntity());
                    m_resultFile = new byte[(int) m_resultLink.getBytesNum()];
                    LZ4FrameInputStream lz4FrameInputStream =
                            new LZ4FrameInputStream(new ByteArrayInputStream(lz4Bytes));

                    int readNum = 0;
                    int bytesReadThisTime = 0;
                    do {
                        bytesReadThisTime = lz4FrameInputStream.read(
                                m_resultFile, readNum, m_resultFile.length - readNum);
                        if (NOTHING_TO_READ_FROM_STREAM == bytesReadThisTime) {
                            break;
                        }
                        readNum += bytesReadThisTime;
                    } while (readNum < m_resultFile.length);

                    lz4FrameInputStream.close();

                    if (NOTHING_TO_READ_FROM_STREAM != bytesReadThisTime) {
                        // Check if there are more bytes in the uncompressed stream than
                        // what is in the metadata from the link
                        if (NOTHING_TO_READ_FROM_STREAM != lz4FrameInputStream.read(new byte[1], 0, 1)) {
                            m_isFileDownloadedSuccessfully.set(false);
                            LogUtilities.logWarning("The total bytes num in the link should be " +
                                            m_resultLink.getBytesNum() +
                                            " bytes. The uncompressed bytes is more than that. The" +
                                            " downloaded results from " +
                                            m_resultLink.getFileLink() + " will be discarded.",
                                    m_executionContext.getLogger());
                        } else {
                            m_isFileDownloadedSuccessfully.set(true);
                        }
                    } else if (readNum != (int) m_resultLink.getBytesNum()) {
                        m_isFileDownloadedSuccessfully.set(false);
                        LogUtilities.logWarning("The total bytes num in the link should be " +
                                        m_resultLink.getBytesNum() +
                                        " bytes. The uncompressed stream only has " +
                                        readNum + "bytes" +
                                        "The downloaded results from " +
                                        m_resultLink.getFileLink() + " will be discarded.",
                                m_executionContext.getLogger());
                    } else {
                        m_isFileDownloadedSuccessfully.set(true);
                    }
                } else {
                    m_resultFile = EntityUtils.toByteArray(httpResponse.getEntity());
                    if (m_resultFile.length != m_resultLink.getBytesNum()) {
                        m_isFileDownloadedSuccessfully.set(false);
                        LogUtilities.logWarning(
                                "the total bytes num in the should be " + m_resultLink.getBytesNum() +
                                        " bytes. The total bytes downloaded is" + m_resultFile.length +
                                        "bytesThe downloaded results from " + m_resultLink.getFileLink() +
                                        " will be discarded.",
                                m_executionContext.getLogger());
                    } else {
                        m_isFileDownloadedSuccessfully.set(true);
                    }
                }
                EntityUtils.consume(httpResponse.getEntity());
            }
        } catch (IOException ioException) {
            LogUtilities.logWarning("Encounter an IOException during downloading " +
                            m_resultLink.getFileLink() + ". The exception is " + ioException.getMessage() +
                            (null != ioException.getCause() ? ioException.getCause().getMessage() : ""),
                    m_executionContext.getLogger());

            m_isFileDownloadedSuccessfully.set(false);

            return;
        } catch (Exception e) {
            LogUtilities.logWarning("Encounter an IOException during downloading " +
                            m_resultLink.getFileLink() + ". The exception is " + e.getMessage(),
                    m_executionContext.getLogger());
            m_isFileDownloadedSuccessfully.set(false);

            return;
        } finally {
            m_isDownloadFinished.set(true);
            m_downloadCompletionSemaphore.release();
        }
    }// end run
}
