package com.nortevik.client.hivecommon.api;

import com.nortevik.client.hivecommon.HttpErrorEmulationSettings;
import com.nortevik.client.hivecommon.HttpRetrySettings;
import com.nortevik.client.hivecommon.exceptions.TEHttpRetryException;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TCLIService;
import com.nortevik.client.jdbc42.internal.apache.http.Header;
import com.nortevik.client.jdbc42.internal.apache.http.HttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.HttpStatus;
import com.nortevik.client.jdbc42.internal.apache.http.client.CookieStore;
import com.nortevik.client.jdbc42.internal.apache.http.client.HttpClient;
import com.nortevik.client.jdbc42.internal.apache.http.client.config.RequestConfig;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpPost;
import com.nortevik.client.jdbc42.internal.apache.http.client.protocol.HttpClientContext;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ConnectTimeoutException;
import com.nortevik.client.jdbc42.internal.apache.http.entity.ByteArrayEntity;
import com.nortevik.client.jdbc42.internal.apache.http.util.EntityUtils;
import com.nortevik.client.jdbc42.internal.apache.thrift.TConfiguration;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TBinaryProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.THttpClient;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TMemoryInputTransport;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Thrift transport over HTTP(S): libthrift's THttpClient with the driver's request handling. Each flush
 * POSTs the buffered Thrift message through the Apache HttpClient, with the User-Agent and custom headers of the
 * TEHTTPSettings, the headers set on the transport (e.g. Authorization) and the connection's cookies; a non-200
 * answer goes to {@link #handleErrorResponse(HttpResponse)} and is retried as the HTTP retry settings say. With HTTP
 * error emulation (testing), the numbered calls of a Thrift call name get the emulated answer instead of the
 * server's. Messages may exceed libthrift's default size limit.
 */
public class TETHttpClient extends THttpClient
{
    /** Header in which the server explains why it refused a request. */
    private static final String THRIFT_ERROR_HEADER = "X-Thriftserver-Error-Message";

    private static final String THRIFT_CONTENT_TYPE = "application/x-thrift";

    protected TEHTTPSettings m_settings;

    protected ILogger m_logger;

    private final String m_url;

    private final HttpClient m_httpClient;

    private final HttpClientContext m_context = HttpClientContext.create();

    private final Map<String, String> m_headers = new LinkedHashMap<String, String>();

    private final ByteArrayOutputStream m_requestBuffer = new ByteArrayOutputStream();

    private ByteArrayInputStream m_responseStream;

    private int m_connectTimeout;

    private int m_readTimeout;

    /**
     * @param url the server endpoint, e.g. {@code https://host:443/cliservice}.
     * @param httpClient the client that sends the requests; closed with the transport.
     * @param settings the HTTP settings of the connection.
     * @param cookieStore the connection's cookies, may be null.
     * @param logger the connection logger.
     * @throws TTransportException if the URL is malformed.
     */
    public TETHttpClient(String url, HttpClient httpClient, TEHTTPSettings settings, CookieStore cookieStore,
        ILogger logger) throws TTransportException
    {
        super(new TConfiguration(Integer.MAX_VALUE, TConfiguration.DEFAULT_MAX_FRAME_SIZE,
            TConfiguration.DEFAULT_RECURSION_DEPTH), url, httpClient);
        LogUtilities.logFunctionEntrance(logger, url);
        m_url = url;
        m_httpClient = httpClient;
        m_settings = settings;
        m_logger = logger;
        if (null != cookieStore)
        {
            m_context.setCookieStore(cookieStore);
        }
        m_headers.putAll(settings.getCustomHeaders());
    }

    @Override
    public void setConnectTimeout(int timeout)
    {
        super.setConnectTimeout(timeout);
        m_connectTimeout = timeout;
    }

    @Override
    public void setReadTimeout(int timeout)
    {
        super.setReadTimeout(timeout);
        m_readTimeout = timeout;
    }

    @Override
    public void setCustomHeader(String key, String value)
    {
        m_headers.put(key, value);
    }

    @Override
    public void setCustomHeaders(Map<String, String> headers)
    {
        m_headers.clear();
        m_headers.putAll(headers);
    }

    @Override
    public void write(byte[] buf, int off, int len)
    {
        m_requestBuffer.write(buf, off, len);
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException
    {
        if (null == m_responseStream)
        {
            throw new TTransportException("Response buffer is empty, no request.");
        }
        checkReadBytesAvailable(len);
        int read = m_responseStream.read(buf, off, len);
        if (-1 == read)
        {
            throw new TTransportException("No more data available.");
        }
        countConsumedMessageBytes(read);
        return read;
    }

    /**
     * Sends the buffered Thrift call. An answer that a retry setting of the connection accepts (e.g. 503 or 429 with
     * Retry-After) is waited out and the same call is sent again, until the call succeeds or the setting's timeout
     * is hit.
     */
    @Override
    public void flush() throws TTransportException
    {
        byte[] request = m_requestBuffer.toByteArray();
        m_requestBuffer.reset();
        for (HttpRetrySettings retry : m_settings.m_httpRetrySettingsList)
        {
            retry.reset();
        }
        while (true)
        {
            try
            {
                send(request);
                return;
            }
            catch (TEHttpRetryException e)
            {
                if (!shouldRetry(request, e))
                {
                    throw e;
                }
                LogUtilities.logInfo("Retrying the call after HTTP " + e.errorCode, m_logger);
            }
        }
    }

    /**
     * POSTs one Thrift call, or answers it with the emulated HTTP error that the error emulation settings name for
     * this call (testing).
     */
    private void send(byte[] request) throws TTransportException
    {
        HttpPost post = new HttpPost(m_url);
        post.setConfig(RequestConfig.custom()
            .setConnectTimeout(m_connectTimeout)
            .setConnectionRequestTimeout(m_connectTimeout)
            .setSocketTimeout(m_readTimeout)
            .build());
        post.setHeader("Content-Type", THRIFT_CONTENT_TYPE);
        post.setHeader("Accept", THRIFT_CONTENT_TYPE);
        post.setHeader("User-Agent", m_settings.getUserAgent());
        for (Map.Entry<String, String> header : m_headers.entrySet())
        {
            post.setHeader(header.getKey(), header.getValue());
        }
        post.setEntity(new ByteArrayEntity(request));
        HttpErrorEmulationSettings emulation = m_settings.m_httpErrorEmulationSettingsMap.isEmpty() ? null
            : m_settings.m_httpErrorEmulationSettingsMap.get(readCall(request, false));
        if (null != emulation)
        {
            // The calls of a kind are numbered from 1.
            emulation.m_apiIndex++;
            emulation = emulation.shouldEmulateError() ? emulation : null;
        }
        try
        {
            HttpResponse response = (null != emulation)
                ? emulation.populateEmulatedHttpResponse() : m_httpClient.execute(post, m_context);
            try
            {
                if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode())
                {
                    handleErrorResponse(response);
                }
                m_responseStream = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
            }
            finally
            {
                EntityUtils.consumeQuietly(response.getEntity());
            }
        }
        catch (IOException e)
        {
            post.abort();
            // A connect timeout counts as a socket timeout, as a read timeout does.
            throw new TTransportException((e instanceof ConnectTimeoutException
                && e.getCause() instanceof SocketTimeoutException) ? e.getCause() : e);
        }
        finally
        {
            resetConsumedMessageSize(-1);
            post.releaseConnection();
        }
    }

    /**
     * @return true once a retry setting has waited for the answer to be retried; false if none takes it.
     * @throws TTransportException when a retry setting's timeout is hit.
     */
    private boolean shouldRetry(byte[] request, TEHttpRetryException e) throws TTransportException
    {
        String name = readCall(request, false);
        String statement = readCall(request, true);
        for (HttpRetrySettings retry : m_settings.m_httpRetrySettingsList)
        {
            if (retry.shouldRetry(name, statement, e))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param statement true for the SQL text of an ExecuteStatement call, false for the name of the call.
     * @return the name ("" if unreadable) or the statement (null if none) of the buffered Thrift call.
     */
    private static String readCall(byte[] request, boolean statement)
    {
        try
        {
            TProtocol protocol = new TBinaryProtocol(new TMemoryInputTransport(request));
            String name = protocol.readMessageBegin().name;
            if (!statement)
            {
                return name;
            }
            if (!"ExecuteStatement".equals(name))
            {
                return null;
            }
            TCLIService.ExecuteStatement_args args = new TCLIService.ExecuteStatement_args();
            args.read(protocol);
            return args.getReq().getStatement();
        }
        catch (TException e)
        {
            return statement ? null : "";
        }
    }

    /**
     * Closes the transport and its HTTP client.
     */
    @Override
    public void close()
    {
        super.close();
        m_responseStream = null;
        if (m_httpClient instanceof Closeable)
        {
            try
            {
                ((Closeable) m_httpClient).close();
            }
            catch (IOException e)
            {
                LogUtilities.logDebug(e, m_logger);
            }
        }
    }

    /**
     * Turns an answer other than 200 into a transport error, e.g. {@code HTTP Response code: 401, Error message:
     * ...} for refused credentials, with the status code and the Retry-After seconds for the retry settings.
     *
     * @param httpResponse the answer.
     * @throws TTransportException always.
     */
    protected void handleErrorResponse(HttpResponse httpResponse) throws TTransportException
    {
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        String message = "HTTP Response code: " + statusCode + ", Error message: " + extractThriftHeaderError(httpResponse);
        LogUtilities.logError(message, m_logger);
        Header retryAfter = httpResponse.getFirstHeader("Retry-After");
        int retryAfterTime = HttpRetrySettings.DEFAULT_UNSET_RETRY_AFTER_VAL;
        try
        {
            retryAfterTime = (null == retryAfter) ? retryAfterTime : Integer.parseInt(retryAfter.getValue().trim());
        }
        catch (NumberFormatException e)
        {
            LogUtilities.logDebug("Retry-After is not a number of seconds: " + retryAfter.getValue(), m_logger);
        }
        throw new TEHttpRetryException(message, statusCode, retryAfterTime);
    }

    /**
     * @param httpResponse an error answer.
     * @return the server's explanation: its error header, else the status line's reason phrase.
     */
    protected String extractThriftHeaderError(HttpResponse httpResponse)
    {
        Header header = httpResponse.getFirstHeader(THRIFT_ERROR_HEADER);
        return (null != header) ? header.getValue() : httpResponse.getStatusLine().getReasonPhrase();
    }
}
