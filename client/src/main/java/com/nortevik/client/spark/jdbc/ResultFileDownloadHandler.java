/*
 * Downloads one result file from a server-supplied link on a worker thread and lets a reader block
 * until the outcome is known. run() skips links that have expired or are about to expire, builds
 * an HTTP client with timeouts, SSL, an optional proxy and optional extra headers, and registers
 * the request with the download monitor. It then fetches the file, checks the status, optionally
 * LZ4-decompresses the body and checks its length against the link's byte count. The outcome is
 * shared through public fields. Each run() path releases one permit on a zero-permit semaphore,
 * which isFileDownloadSuccessfully waits on, with an optional timeout, before reading the success
 * flag.
 */
package com.nortevik.client.spark.jdbc;

import com.nortevik.client.hivecommon.DownloadableResultSettings;
import com.nortevik.client.hivecommon.HttpErrorEmulationSettings;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc.common.CommonUtils;
import com.nortevik.client.jdbc.common.ProxySettings;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TSparkArrowResultLink;
import com.nortevik.client.jdbc42.internal.apache.http.HttpHost;
import com.nortevik.client.jdbc42.internal.apache.http.HttpStatus;
import com.nortevik.client.jdbc42.internal.apache.http.auth.AuthScope;
import com.nortevik.client.jdbc42.internal.apache.http.auth.UsernamePasswordCredentials;
import com.nortevik.client.jdbc42.internal.apache.http.client.CredentialsProvider;
import com.nortevik.client.jdbc42.internal.apache.http.client.config.RequestConfig;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.CloseableHttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpGet;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpUriRequest;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ssl.NoopHostnameVerifier;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ssl.SSLConnectionSocketFactory;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.BasicCredentialsProvider;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.util.EntityUtils;
import com.nortevik.client.jdbc42.internal.jpountz.lz4.LZ4FrameInputStream;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Runnable, so run() executes the download on whatever thread runs it, while the reader calls
 * isFileDownloadSuccessfully on the same instance and reads the result from its public fields.
 */
public class ResultFileDownloadHandler implements Runnable 
{
    /**
     * The finished flag starts false, so the first wait blocks until run() releases the semaphore.
     */
    public ResultFileDownloadHandler(DownloadableExecutionContext executionContext, TSparkArrowResultLink resultLink)
    {
        LogUtilities.logFunctionEntrance(executionContext.getLogger());
        m_executionContext = executionContext;
        m_resultLink = resultLink;
        m_isDownloadFinished = new AtomicBoolean(false);
    }

    /**
     * Get if the file is downloaded successfully or not
     *
     * @return true if the file downloaded successfully. false otherwise.
     */
    public boolean isFileDownloadSuccessfully() 
    {
        LogUtilities.logFunctionEntrance(m_executionContext.getLogger());
        try 
        {
            // A timeout or the error-testing setting surfaces here as ErrorException, which is
            // kept in m_errorException so the caller can report it after seeing false.
            waitForDownloadComplete();
        } 
        catch (ErrorException e) 
        {
            LogUtilities.logWarning("Got an ErrorException when waiting for download to complete: " + e.getMessage(), 
                                    m_executionContext.getLogger());
            m_errorException = e;
            return false;
        } 
        catch (InterruptedException e) 
        {
            LogUtilities.logWarning("Got an InterruptedException when waiting for download to complete: " 
                                    + e.getMessage(), m_executionContext.getLogger());
            // Restores the interrupt status cleared by the wait so code further up can still see
            // the interruption; the download is then reported as not successful.
            Thread.currentThread().interrupt();
            return false;
        }

        // Read only after the wait, so it reflects the finished run(); on the expired-link path it
        // is false because run() reset it on entry.
        return m_isFileDownloadedSuccessfully.get();
    }

    /**
     * Every log message and timeout error in this class gets the link through here, so the real
     * URL appears only when URL logging is enabled.
     */
    private String getFileLinkUrlForLogging() 
    {
        LogUtilities.logFunctionEntrance(m_executionContext.getLogger());
        if (m_executionContext.m_settings.m_enableCloudFetchUrlLogging) 
        {
            return m_resultLink.getFileLink();
        }
        else
        {
            return REDACTED_STRING;
        }
    }

    /**
     * Wait until the file is downloaded or download is timed out
     *
     * @throws InterruptedException
     * @throws ErrorException
     */
    private synchronized void waitForDownloadComplete()  throws InterruptedException, ErrorException 
    {
        LogUtilities.logFunctionEntrance(m_executionContext.getLogger());
        // With error testing enabled, every wait fails at once with a general exception carrying
        // the link, whatever state the download is in.
        if (m_executionContext.m_settings.m_enableCloudFetchErrorTesting) 
        {
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(getFileLinkUrlForLogging());
        }

        // Once run() has set the finished flag, the wait is skipped, so calls made after
        // completion, including repeated ones, return without blocking; synchronized makes
        // concurrent readers wait in turn.
        if (!m_isDownloadFinished.get()) 
        {
            DownloadableResultSettings downloadableResultSettings = 
                m_executionContext.m_settings.m_downloadableResultSettings;

            // integer type values greater than zero are valid for Result File Download Timeout
            if (downloadableResultSettings.m_downloadTimeout > 0) 
            {
                // Waits up to m_downloadTimeout seconds for the permit, e.g. 60 means one minute;
                // on expiry the timed-out flag lets callers tell a timeout apart from a failed
                // download.
                boolean inTime = m_downloadCompletionSemaphore.tryAcquire(
                    downloadableResultSettings.m_downloadTimeout, TimeUnit.SECONDS);

                if (!inTime) 
                {
                    m_isDownloadTimedout = true;
                    throw createDownloadTimeoutException();
                }
            } 
            else 
            {
                LogUtilities.logInfo("Wait the result file to be downloaded without a timeout. Notice: it may wait" 
                        + " forever if the download thread hangs. To avoid the risk of hanging, you can set " 
                        + "ResultFileDownloadTimeout" 
                        + "to a value greater than zero.", m_executionContext.getLogger());
                // A zero or negative timeout waits with no limit for the permit that run()
                // releases.
                m_downloadCompletionSemaphore.acquire();
            }
        }
    }

    private ErrorException createDownloadTimeoutException()
    {
        // The message arguments are the link, the configured timeout in seconds and the setting
        // name.
        return HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
            HiveJDBCMessageKey.FILE_DOWNLOAD_TIEMOUT.name(), new String[] { getFileLinkUrlForLogging(),
            String.valueOf(m_executionContext.m_settings.m_downloadableResultSettings.m_downloadTimeout),
            "ResultFileDownloadTimeout" });
    }

    @Override
    public void run() 
    {
        LogUtilities.logFunctionEntrance(m_executionContext.getLogger());
        // Resets the outcome fields so nothing from an earlier run on this instance carries over.
        m_isFileDownloadedSuccessfully.set(false);
        m_isLinkExpired = false;
        m_isDownloadTimedout = false;

        if (m_checkResultFileLinkExpiry) 
        {
            long linkExpiryTime = m_resultLink.getExpiryTime();
            long currentTime = System.currentTimeMillis();
            // Expiry is in milliseconds, so the buffer in seconds is multiplied by 1000L in long
            // arithmetic; e.g. a link expiring 20000 ms from now with a 30 s buffer counts as
            // expired, because 20000 < 30000.
            if ((linkExpiryTime < currentTime) 
                || ((linkExpiryTime - currentTime) < 
                    (m_executionContext.m_settings.m_downloadableResultSettings.m_resultFileLinkExpiryBuffer * 1000L))) 
            {
                // No HTTP request is made; the flag is set before the release, so a reader
                // arriving later skips the semaphore.
                m_isLinkExpired = true;
                // Let waiting readers see the expired link instead of blocking
                m_isDownloadFinished.set(true);
                m_downloadCompletionSemaphore.release();
                return;
            }
        }

        // The same seconds setting, in milliseconds, limits connecting, leasing a pooled
        // connection and waiting on the socket; with 0 the HTTP client applies no limit, matching
        // the unlimited wait in waitForDownloadComplete.
        int downloadTimeoutInMilliseconds = m_executionContext.m_settings.m_downloadableResultSettings.m_downloadTimeout 
            * 1000;
        RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
            .setConnectTimeout(downloadTimeoutInMilliseconds)
            .setConnectionRequestTimeout(downloadTimeoutInMilliseconds)
            .setSocketTimeout(downloadTimeoutInMilliseconds);

        // Declared outside the try so the finally block can close it whichever step failed.
        CloseableHttpClient httpClient = null;
        try 
        {
            // Kept in a field so the finally block can unregister the same request from the
            // download monitor.
            m_httpRequest = new HttpGet(m_resultLink.getFileLink());
            SSLConnectionSocketFactory sslConnectionSocketFactory = CommonUtils.getSSLConnectionSocketFactory(
                m_httpRequest.getURI().getHost(), m_executionContext.m_settings.m_serverSSLSettings);

            HttpClientBuilder httpClientBuilder = HttpClientBuilder.create().setSSLSocketFactory(sslConnectionSocketFactory);

            // When certificate name mismatch is allowed, host name checking is turned off for this
            // download.
            if (m_executionContext.m_settings.m_serverSSLSettings.m_certNamesMismatch) 
            {
                httpClientBuilder.setSSLHostnameVerifier(new NoopHostnameVerifier());
            }

            // The proxy is used only when it is enabled, not disabled for cloud fetch, and the
            // file's host is not in the bypass list.
            if (m_executionContext.m_settings.m_proxySettings.m_useProxy 
                    && !m_executionContext.m_settings.m_proxySettings.m_disableProxyForCloudFetch
                    && !CommonUtils.isHostInProxyBypassList(
                            m_executionContext.m_settings.m_proxySettings, m_httpRequest)) 
            {
                final ProxySettings proxySettings = m_executionContext.m_settings.m_proxySettings;

                requestConfigBuilder.setProxy(new HttpHost(proxySettings.m_proxyHost, proxySettings.m_proxyPort));

                // Basic credentials are scoped to the proxy host and port only.
                if (proxySettings.m_proxyAuth == ProxySettings.ProxyAuthentication.BASIC) 
                {
                    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                    credentialsProvider.setCredentials(
                        new AuthScope(proxySettings.m_proxyHost, proxySettings.m_proxyPort),
                        new UsernamePasswordCredentials(proxySettings.m_proxyUid, proxySettings.m_proxyPwd));
                    httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                }
            }

            // Make sure the download monitor exists before the HTTP client is built.
            ResultFileDownloadMonitor.getResultFileDownloadMonitor();
            RequestConfig requestConfig = requestConfigBuilder.build();
            
            httpClientBuilder = httpClientBuilder.setDefaultRequestConfig(requestConfig);
            httpClient = httpClientBuilder.build();

            // Headers carried in the link are sent only when this setting is on; otherwise any
            // headers in the link are ignored.
            if (m_executionContext.m_settings.m_enableAdditionalHttpHeadersForCloudFetch)
            {
                if (m_resultLink.getHttpHeadersSize() > 0)
                {
                    LogUtilities.logDebug("The size of additional Http headers for cloud fetch is " 
                            + m_resultLink.getHttpHeadersSize(), m_executionContext.getLogger());
                    for (Map.Entry<String, String> header : m_resultLink.getHttpHeaders().entrySet()) 
                    {
                        m_httpRequest.addHeader(header.getKey(), header.getValue());
                    }
                }
                else
                {
                    LogUtilities.logDebug("Additional Http headers for cloud fetch not found.", 
                            m_executionContext.getLogger());
                }
            }

            // Paired with removeDownloadTask in the finally block, so the monitor holds this
            // request only while the download runs.
            ResultFileDownloadMonitor.getResultFileDownloadMonitor().addDownloadTask(m_httpRequest);

            CloseableHttpResponse response = httpClient.execute(m_httpRequest);
            // The real status code, which the error emulation below may replace before it is
            // checked.
            m_httpCode = response.getStatusLine().getStatusCode();

            HttpErrorEmulationSettings httpErrorEmulationSettings = 
                m_executionContext.m_settings.m_thriftHTTPSettings.m_httpErrorEmulationSettingsMap.get("Download");

            if (null != httpErrorEmulationSettings) 
            {
                // Each download through this entry advances the emulation's call counter, which
                // shouldEmulateError then consults; when it fires, the emulated status replaces
                // the real one.
                httpErrorEmulationSettings.m_apiIndex++;

                if (httpErrorEmulationSettings.shouldEmulateError()) 
                {
                    m_httpCode = httpErrorEmulationSettings.populateEmulatedHttpResponse().getStatusLine().getStatusCode();
                    LogUtilities.logDebug("Emulate Http error code " + m_httpCode + " for downloaidng reasult.", 
                                          m_executionContext.getLogger());
                }
            }

            // Any status other than 200 fails the download without reading the body; m_httpCode
            // remains for the caller to inspect.
            if (HttpStatus.SC_OK != m_httpCode) 
            {
                LogUtilities.logWarning("Got Http status code: " + m_httpCode + " when downloading " 
                                        + getFileLinkUrlForLogging(), m_executionContext.getLogger());
                m_isFileDownloadedSuccessfully.set(false);
            }
            else 
            {
                if (m_executionContext.m_isLz4Compressed) 
                {
                    // Read the compressed response body
                    byte[] byteStream = EntityUtils.toByteArray(response.getEntity());

                    // Decompress the lz4 compressed byestream 
                    m_resultFile = new byte[(int) m_resultLink.getBytesNum()];
                    // The whole compressed body is already in memory, and the output buffer is
                    // sized to the byte count from the link.
                    LZ4FrameInputStream lz4InputStream = new LZ4FrameInputStream(new ByteArrayInputStream(byteStream));

                    int offset = 0;
                    int newBytesRead = 0; 

                    // Fills the buffer in chunks until the stream ends or the buffer is full; e.g.
                    // with 100 expected bytes, reads of 64 then 36 stop at offset 100 with
                    // newBytesRead 36, while reads of 64 then -1 stop at offset 64.
                    while (true)
                    {
                        newBytesRead = lz4InputStream.read(m_resultFile, offset, m_resultFile.length - offset);

                        if (newBytesRead == NOTHING_TO_READ_FROM_STREAM) 
                        {
                            // end of stream
                            break;
                        } 

                        offset += newBytesRead;

                        if (offset >= m_resultFile.length) 
                        {
                            // At this point, all bytes have been read, but we can't be sure if 
                            // the stream is at its end
                            break;
                        }
                    }

                    // If reading stopped at the expected length, check for extra data;
                    // otherwise the stream ended and its length must match the expected one.
                    if (newBytesRead != NOTHING_TO_READ_FROM_STREAM) 
                    {
                        // If not at the end of the stream, ensure that the decompressed buffer isn't 
                        // larger than expected.
                        byte[] buffer = new byte[1];
                        int readVal = lz4InputStream.read(buffer, 0, 1);

                        if (readVal != NOTHING_TO_READ_FROM_STREAM) 
                        {
                            // Decompressed data is larger than expected
                            LogUtilities.logWarning("The total bytes num in the link should be " 
                                + m_resultLink.getBytesNum() + " bytes. " 
                                + "The uncompressed bytes is more than that. " 
                                + "The downloaded results from " + getFileLinkUrlForLogging() 
                                + " will be discarded.", m_executionContext.getLogger());
                            m_isFileDownloadedSuccessfully.set(false);
                        }
                        else 
                        {
                            // No data left after the expected length
                            m_isFileDownloadedSuccessfully.set(true);
                        }
                    }
                    else if (offset != (int)m_resultLink.getBytesNum()) 
                    {
                        // Catch the case where the decompressed length is smaller than expected.
                        LogUtilities.logWarning("The total bytes num in the link should be " 
                            + m_resultLink.getBytesNum() + " bytes. The uncompressed stream only has " + offset 
                            + "bytes"+ "The downloaded results from " + getFileLinkUrlForLogging() 
                            + " will be discarded.", m_executionContext.getLogger());
                        m_isFileDownloadedSuccessfully.set(false);
                    }
                    else
                    {
                        m_isFileDownloadedSuccessfully.set(true);
                    }

                    lz4InputStream.close();
                } 
                else 
                {
                    // Without compression the body itself is the result file, and its length must
                    // equal the link's byte count exactly.
                    m_resultFile = EntityUtils.toByteArray(response.getEntity());
                    
                    if (m_resultFile.length != m_resultLink.getBytesNum()) 
                    {
                        // the downloaded stream is smaller or larger than expected.
                        LogUtilities.logWarning("the total bytes num in the should be " 
                            + m_resultLink.getBytesNum() + " bytes. The total bytes downloaded is" 
                            + m_resultFile.length + "bytes" + "The downloaded results from " 
                            + getFileLinkUrlForLogging() + " will be discarded.", m_executionContext.getLogger());
                        m_isFileDownloadedSuccessfully.set(false);
                    } 
                    else 
                    {
                        m_isFileDownloadedSuccessfully.set(true);
                    }
                }

                // Makes sure the response body stream is fully read and closed before the client
                // is closed in the finally block.
                EntityUtils.consume(response.getEntity());
            }
        } 
        catch (IOException e) 
        {
            // Appends the cause's message when there is one, so the detail of a wrapped cause also
            // reaches the log.
            String errorMessage = e.getCause()==null ? e.getMessage() : e.getMessage() + e.getCause().getMessage();
            LogUtilities.logWarning("Encountered an IOException during downloading " 
                                    + getFileLinkUrlForLogging() + ". The exception is " 
                                    + errorMessage, m_executionContext.getLogger());
            LogUtilities.logWarning(e, m_executionContext.getLogger());
            m_isFileDownloadedSuccessfully.set(false);
            if (e instanceof SocketTimeoutException)
            {
                // the link did not answer within ResultFileDownloadTimeout, the request's own timeout
                m_isDownloadTimedout = true;
                // Left in m_errorException for the reader: its own wait then succeeds and returns
                // false, so this is how a request-level timeout reaches the caller.
                m_errorException = createDownloadTimeoutException();
            }
        } 
        catch (Exception e) 
        {
            LogUtilities.logWarning("Encountered an Exception during downloading " + getFileLinkUrlForLogging() 
                                    + ". The exception is " + e.getMessage(), m_executionContext.getLogger());
            LogUtilities.logWarning(e, m_executionContext.getLogger());
            m_isFileDownloadedSuccessfully.set(false);
        }
        finally 
        {
            // Cleanup errors are only logged, so the completion signal below still runs.
            try 
            {
                if(httpClient != null) 
                {
                    httpClient.close();
                }
            
                ResultFileDownloadMonitor.getResultFileDownloadMonitor().removeDownloadTask(m_httpRequest);
            } 
            catch (IOException e) 
            {
                LogUtilities.logWarning("Encountered an IOException while closing the HTTP client. Exception detail: "
                        + e.getMessage(), m_executionContext.getLogger());
            }

            // Flag first, then release: a reader arriving later sees the flag and skips the
            // semaphore, while one already blocked takes the single permit.
            m_isDownloadFinished.set(true);
            m_downloadCompletionSemaphore.release();
        }
    }

    /**
     * Set by run() for a request timeout or by isFileDownloadSuccessfully when its wait fails;
     * otherwise it stays null.
     */
    public ErrorException m_errorException;
    public boolean m_isDownloadScheduled = false;
    /**
     * Set true by run() once the outcome is final; waitForDownloadComplete checks it to avoid
     * waiting after completion.
     */
    public AtomicBoolean m_isDownloadFinished;
    /**
     * Outcome of the latest run(); false until a response passes both the status check and the
     * length check.
     */
    public AtomicBoolean m_isFileDownloadedSuccessfully = new AtomicBoolean(false);
    public TSparkArrowResultLink m_resultLink;
    DownloadableExecutionContext m_executionContext;
    /**
     * Holds the downloaded or decompressed bytes; use it only when the success flag is true, since
     * a failed length check leaves partial or oversized data here.
     */
    public byte[] m_resultFile;
    /**
     * Status of the latest response, possibly replaced by emulation; unchanged when no response
     * arrived.
     */
    public int m_httpCode;
    /**
     * True when run() skipped the download because the link had expired or would expire within the
     * buffer.
     */
    public boolean m_isLinkExpired;
    /**
     * Starts with no permits; each call to run() releases exactly one, on either the expiry path
     * or in the finally block.
     */
    public Semaphore m_downloadCompletionSemaphore = new Semaphore(0);
    public int m_downloadTimeout;
    /**
     * Set either by the reader's timed wait or by a socket timeout inside run().
     */
    public boolean m_isDownloadTimedout = false;

    int m_resultFileLinkExpiryBuffer;
    /**
     * On by default; code in this package can turn it off so the download is attempted whatever
     * the link's expiry time.
     */
    boolean m_checkResultFileLinkExpiry = true;
    HttpUriRequest m_httpRequest;
    /**
     * The value InputStream.read returns at the end of the stream.
     */
    private static final int NOTHING_TO_READ_FROM_STREAM = -1;
    /**
     * Stands in for the link in logs and errors when URL logging is off.
     */
    private static final String REDACTED_STRING = "***";
}
