package com.nortevik.client.hivecommon.telemetry;

import com.nortevik.client.hivecommon.AuthMech;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.HttpRetrySettings;
import com.nortevik.client.jdbc.common.CommonUtils;
import com.nortevik.client.jdbc.common.ProxySettings;
import com.nortevik.client.jdbc.rpc.HttpClientFactory;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOpenSessionResp;
import com.nortevik.client.jdbc42.internal.apache.http.Header;
import com.nortevik.client.jdbc42.internal.apache.http.HttpStatus;
import com.nortevik.client.jdbc42.internal.apache.http.client.config.RequestConfig;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.CloseableHttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpPost;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ssl.NoopHostnameVerifier;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ssl.SSLConnectionSocketFactory;
import com.nortevik.client.jdbc42.internal.apache.http.entity.StringEntity;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.protocol.HttpContext;
import com.nortevik.client.jdbc42.internal.apache.http.util.EntityUtils;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.annotation.JsonInclude;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.core.JsonProcessingException;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.ObjectMapper;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.node.ArrayNode;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TelemetryTask implements {@link Runnable} used for segregating telemetry data into batches
 * Sends HTTP POST requests with the telemetry events packaged as a TelemetryLogObject.
 * This class handles Creating telemetry logs, batching them
 * together and sending them to databricks in a separate thread.
 */
class TelemetryTask implements Runnable {

    /**
     * With 3, a failing batch is sent at most 4 times: the first try plus three retries.
     */
    private static final int TELEMETRY_MAX_RETRIES = 3;

    // Queue to store all the logs to be sent (Concurrent Safe).
    public LinkedBlockingQueue <FrontendLog> m_queue;
    /**
     * Written under m_runningLock by stopTelemetry and the run loop. It is checked on both sides
     * of the sleep, so a stop is seen within about one second.
     */
    private volatile boolean m_isRunning = true;
    private final Object m_runningLock = new Object();

    private String m_userAgent;
    private String m_telemetryUrl;
    private ObjectMapper m_mapper;
    private String m_sessionId;
    private CloseableHttpClient m_httpClient;
    private ArrayList<HttpRetrySettings> m_httpRetrySettingsList;

    private DriverConnectionParameters m_connectionParameters;
    // Number of logs to be sent in one batch
    private int m_telemetryBatchSize;
    // Time interval (in milliseconds) to periodically flush logs.
    private int m_flushIntervalMillis;
    /**
     * Reset after every send attempt, successful or not, so the flush interval counts from the
     * last attempt.
     */
    private long m_lastLoggingTime;
    private ILogger m_logger;
    private AtomicBoolean m_serverTelemetryEnabled;
    private final Object m_authTokenLock = new Object();
    private String m_authToken;
    private String m_clientAppInfo;
    private ProxySettings m_proxySettings;
    private String m_spogWorkspaceId;
    private TelemetryFeatureFlagManager m_featureFlagManager;

    public TelemetryTask(AtomicBoolean serverTelemetryEnabled, HiveJDBCSettings settings, ILogger logger) {
        m_logger = logger;
        m_serverTelemetryEnabled = serverTelemetryEnabled;
        // The endpoint always uses HTTPS on the server's own host and port.
        m_telemetryUrl = String.format("https://%s:%d/telemetry-ext", settings.m_host, settings.m_port);
        m_userAgent = settings.m_thriftHTTPSettings.m_userAgentEntry;
        m_telemetryBatchSize = settings.m_telemetryBatchSize;
        m_proxySettings = settings.m_proxySettings;
        m_spogWorkspaceId = getSpogWorkspaceId(settings.m_httpPath);
        // converting given seconds to milliseconds
        m_flushIntervalMillis = settings.m_telemetryTimer * 1000;
        m_lastLoggingTime = System.currentTimeMillis();
        // Null when building the client fails; stopTelemetry checks for that before closing.
        m_httpClient = createHttpClient(settings);
        // A shallow copy: later changes to the settings' list do not reach this task, but the
        // HttpRetrySettings objects are shared.
        m_httpRetrySettingsList = (ArrayList<HttpRetrySettings>) settings.m_thriftHTTPSettings.m_httpRetrySettingsList.clone();
        // OAuth sends its access token, and every other mechanism sends the password as the bearer
        // token. setAuthToken can replace either.
        if (settings.m_authMech == AuthMech.OAUTH_2) {
            m_authToken = settings.m_oAuthSettings.m_accessToken;
        } else {
            m_authToken = settings.m_password;
        }
        // Configure Jackson to leave out null fields when serializing
        m_mapper = new ObjectMapper();
        // Null fields are left out of the JSON instead of being sent as null. Examples are
        // vol_operation without a staging operation and error_info on success.
        m_mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        m_queue = new LinkedBlockingQueue<FrontendLog>();
        m_connectionParameters = new DriverConnectionParameters(settings);
        m_featureFlagManager = new TelemetryFeatureFlagManager(logger, settings, m_httpClient, m_spogWorkspaceId);
    }

    @Override
    public void run() {
        // Errors do not end the task: an exception from a pass is logged and polling restarts.
        // Only a stop or a false feature flag returns.
        while (true) {
            try {
                while (true) {
                    // Before each iteration check first if the task should be closed.
                    synchronized (m_runningLock) {
                        if (!m_isRunning) {
                            return;
                        }
                    }
                    // check expire time for feature flag
                    long currentTime = System.currentTimeMillis();
                    if (m_featureFlagManager.getFlagExpireTime() < currentTime) {
                        // if the feature flag check failed, stop telemetry thread.
                        if (!m_featureFlagManager.getTelemetryFeatureFlag()) {
                            LogUtilities.logInfo("Stopping telemetry thread due to server feature flag failure.", m_logger);
                            synchronized (m_runningLock) {
                                m_isRunning = false;
                            }
                            m_serverTelemetryEnabled.set(false);
                            m_queue.clear();
                            return;
                        }

                        // A server-side disable only drops queued logs; the loop keeps polling, so
                        // a later enable resumes sending. The shared flag follows the server's
                        // current value.
                        boolean newTelemetryFeatureFlagValue = m_featureFlagManager.getCurrentServerTelemetryFeatureFlag();
                        // when the feature flag is disabled on server side, clear the queue.
                        if (m_serverTelemetryEnabled.get() && !newTelemetryFeatureFlagValue) {
                            m_queue.clear();
                        } else if (!m_serverTelemetryEnabled.get() && newTelemetryFeatureFlagValue) {
                            LogUtilities.logInfo("Starting telemetry thread due to server feature flag enablement.", m_logger);
                        }
                        m_serverTelemetryEnabled.set(newTelemetryFeatureFlagValue);
                    }
                    synchronized (m_runningLock) {
                        if (!m_isRunning) {
                            return;
                        }
                    }
                    // Sleep for 1 second between checks.
                    Thread.sleep(1000);
                    synchronized (m_runningLock) {
                        if (!m_isRunning) {
                            return;
                        }
                    }

                    // only send telemetry request when it is enabled by the feature flag on server side
                    // Flush if the internal queue length > the batch size or time difference is > flush timer
                    if (m_featureFlagManager.getCurrentServerTelemetryFeatureFlag() && m_queue.size() > 0 && (m_queue.size() >= m_telemetryBatchSize || System.currentTimeMillis() - m_lastLoggingTime > m_flushIntervalMillis)) {
                        // At most one batch is sent per one-second pass. With batch size 100 and
                        // 250 queued, two passes send 100 each. The last 50 wait until the flush
                        // interval has passed since the previous send.
                        createlogAndSendRequest();
                    }
                }
            } catch (InterruptedException e) {
                // stopTelemetry() ends the wait: the loop then finds the task stopped.
            } catch (Exception e) {
                LogUtilities.logError(e, m_logger);
            }
        }
    }

    /**
     * Synchronized on this task, like stopTelemetry, so the run thread's send and the final drain
     * never interleave. A batch is taken and sent as one step.
     */
    private synchronized void createlogAndSendRequest() throws Exception {
        // Check if the queue is empty, and if not build a protobuf batch from the queued logs
        if (m_queue.peek() == null) {
            return;
        }
        try {
            TelemetryLogObject telemetryLog = new TelemetryLogObject();
            // Takes at most m_telemetryBatchSize logs. Each is serialized to its own JSON string,
            // and the batch is serialized again around those strings.
            while (m_queue.peek() != null && telemetryLog.protoLogs.size() < m_telemetryBatchSize) {
                FrontendLog frontendLog = m_queue.take();
                telemetryLog.protoLogs.add(m_mapper.writeValueAsString(frontendLog));
            }
            telemetryLog.uploadTime = System.currentTimeMillis();
            executeTelemetryRequest(telemetryLog);
        } catch (InterruptedException | JsonProcessingException e) {
            // Logs already taken from the queue are not put back, so a serialization failure loses
            // them.
            LogUtilities.logError(e.getMessage(), m_logger);
        }
    }

    public FrontendLog createFrontendLog(String sql_statement_id, long operation_latency_ms, String sqlExecutionType, boolean isCompressed, TelemetryExecContext context) {
        // Sql driver event
        SqlDriverEvent sqlDriverLog = new SqlDriverEvent();
        sqlDriverLog.session_id = m_sessionId;
        sqlDriverLog.sql_statement_id = sql_statement_id;
        sqlDriverLog.operation_latency_ms = operation_latency_ms;
        // context must not be null. Its row set type and retry count are copied now, so later
        // changes to it are not reported.
        sqlDriverLog.sql_operation = new SqlExecutionEvent(sqlExecutionType, isCompressed, context.m_rowSetType, 0, context.m_retriedCounter);
        if (context.m_volume_operation_type != null) {
            sqlDriverLog.vol_operation = new DriverVolumeOperation(context.m_volume_operation_type, context.m_volume_path);
        }
        // Built per log from the current client app info, so setClientAppInfo affects only logs
        // created afterwards.
        sqlDriverLog.system_configuration = new DriverSystemConfiguration(m_logger, m_clientAppInfo);
        // Created once in the constructor and shared by every log of this task.
        sqlDriverLog.driver_connection_params = m_connectionParameters;
        // Frontend Log Entry
        FrontendLogEntry frontendLogEntry = new FrontendLogEntry();
        frontendLogEntry.sql_driver_log = sqlDriverLog;
        // Frontend Log
        FrontendLog frontendLog = new FrontendLog();
        frontendLog.frontend_log_event_id = UUID.randomUUID().toString();
        frontendLog.context = CreateFrontendLogContextObj();
        frontendLog.entry = frontendLogEntry;
        return frontendLog;
    }

    public FrontendLog createFrontendLog(String sql_statement_id, long operation_latency_ms) {
        // Sql driver event
        SqlDriverEvent sqlDriverLog = new SqlDriverEvent();
        sqlDriverLog.session_id = m_sessionId;
        sqlDriverLog.sql_statement_id = sql_statement_id;
        sqlDriverLog.operation_latency_ms = operation_latency_ms;
        sqlDriverLog.system_configuration = new DriverSystemConfiguration(m_logger, m_clientAppInfo);
        sqlDriverLog.driver_connection_params = m_connectionParameters;
        // Frontend Log Entry
        FrontendLogEntry frontendLogEntry = new FrontendLogEntry();
        frontendLogEntry.sql_driver_log = sqlDriverLog;
        // Frontend Log
        FrontendLog frontendLog = new FrontendLog();
        frontendLog.frontend_log_event_id = UUID.randomUUID().toString();
        frontendLog.context = CreateFrontendLogContextObj();
        frontendLog.entry = frontendLogEntry;
        return frontendLog;
    }

    public FrontendLog createFrontendLogwithError(String sql_statement_id, String driver_error_code, String driver_error_message, long operation_latency_ms) {
        // Sql driver event
        SqlDriverEvent sqlDriverLog = new SqlDriverEvent();
        sqlDriverLog.session_id = m_sessionId;
        sqlDriverLog.sql_statement_id = sql_statement_id;
        sqlDriverLog.operation_latency_ms = operation_latency_ms;
        sqlDriverLog.error_info = new DriverErrorInfo(driver_error_code, driver_error_message);
        sqlDriverLog.system_configuration = new DriverSystemConfiguration(m_logger, m_clientAppInfo);
        sqlDriverLog.driver_connection_params = m_connectionParameters;
        // Frontend Log Entry
        FrontendLogEntry frontendLogEntry = new FrontendLogEntry();
        frontendLogEntry.sql_driver_log = sqlDriverLog;
        // Frontend Log
        FrontendLog frontendLog = new FrontendLog();
        frontendLog.frontend_log_event_id = UUID.randomUUID().toString();
        frontendLog.context = CreateFrontendLogContextObj();
        frontendLog.entry = frontendLogEntry;
        return frontendLog;
    }

    public void addTelemetryLog(String sql_statement_id, long operation_latency_ms) {
        // The queue has no set capacity, so adding does not block. These methods run on statement
        // threads without this task's monitor, and each log waits for the run loop's next flush.
        m_queue.add(createFrontendLog(sql_statement_id, operation_latency_ms));
    }

    public void addTelemetryLog(String sql_statement_id, long operation_latency_ms, boolean isCompressed, TelemetryExecContext context) {
        m_queue.add(createFrontendLog(sql_statement_id, operation_latency_ms, "", isCompressed, context));
    }

    public void addTelemetryLog(String sql_statement_id, long operation_latency_ms, String sqlExecutionType, boolean isCompressed, TelemetryExecContext context) {
        m_queue.add(createFrontendLog(sql_statement_id, operation_latency_ms, sqlExecutionType, isCompressed, context));
    }

    public void addTelemetryErrorLog(String sql_statement_id, String driver_error_code, String driver_error_message, long operation_latency_ms) {
        m_queue.add(createFrontendLogwithError(sql_statement_id, driver_error_code, driver_error_message, operation_latency_ms));
    }

    public synchronized void setSessionID(String session_id) {
        m_sessionId = session_id;
    }

    /**
     * The 16-byte GUID is read big-endian as two longs: bytes 00 to 0F give
     * "00010203-0405-0607-0809-0a0b0c0d0e0f". A shorter GUID makes getLong throw
     * BufferUnderflowException.
     */
    public synchronized void addOpenSessionLog(TOpenSessionResp resp, long operation_latency_ms) {
        if (resp != null && resp.getSessionHandle() != null && resp.getSessionHandle().getSessionId() != null && resp.getSessionHandle().getSessionId().getGuid() != null) {
            ByteBuffer bb = ByteBuffer.wrap(resp.getSessionHandle().getSessionId().getGuid());
            long upper   = bb.getLong();  // first 8 bytes
            long lower   = bb.getLong();  // second 8 bytes
            UUID uuid    = new UUID(upper, lower);
            m_sessionId = uuid.toString();
        }
        // Queued even when the response has no session id; the log then carries the previous
        // session id.
        String sqlStatementId = "Initial Configuration";
        addTelemetryLog(sqlStatementId, operation_latency_ms);
    }

    /**
     * Order matters. Clearing m_isRunning first lets the run loop return at its next check. The
     * drain then sends every queued batch, and the client is closed last because each send needs
     * it.
     */
    public synchronized void stopTelemetry() throws Exception {
        LogUtilities.logFunctionEntrance(m_logger);
        synchronized (m_runningLock) {
            m_isRunning = false;
        }
        // Only what the server's feature flag allows is sent.
        while (m_featureFlagManager.getCurrentServerTelemetryFeatureFlag() && m_queue.peek() != null) {
            createlogAndSendRequest();
        }
        // Close the HTTP client.
        if (m_httpClient != null) {
            try {
                m_httpClient.close();
            } catch (Exception e) {
                LogUtilities.logDebug("Error closing HTTP client: " + e.getMessage(), m_logger);
            }
        }
    }

    /**
     * Generate the ClientContext object and attach it to each log with the following context information:
     * 1. timestamp: to indicate when the operation was performed
     * 2. user agent: the user agent of the driver that sent the log.
     */
    private FrontendLogContext CreateFrontendLogContextObj() {
        ClientContext clientContext = new ClientContext();
        clientContext.timestamp_millis = System.currentTimeMillis();
        clientContext.user_agent = m_userAgent;
        FrontendLogContext frontendLogContext = new FrontendLogContext();
        frontendLogContext.client_context = clientContext;
        return frontendLogContext;
    }

    /**
     * Send the batch as a JSON POST request to the telemetry endpoint, retrying on configured HTTP codes.
     */
    private synchronized void executeTelemetryRequest(TelemetryLogObject telemetryLog) throws Exception {
        LogUtilities.logFunctionEntrance(m_logger);
        HttpPost request = new HttpPost(m_telemetryUrl);
        try {
            // Create JSON String http entity
            String json = m_mapper.writeValueAsString(telemetryLog);
            request.setEntity(new StringEntity(json));
            request.setHeader("Content-type", "application/json");
            boolean retry = true;
            int statusCode = 0;
            int attempt = 0;

            // Add SPOG header if the org ID is available
            if (m_spogWorkspaceId != null && !m_spogWorkspaceId.isEmpty()) {
                request.setHeader("x-databricks-org-id", m_spogWorkspaceId);
            }

            synchronized (m_authTokenLock) {
                // Read under the lock because setAuthToken may change it from another thread. All
                // retries of this batch reuse the token read here.
                request.setHeader("Authorization", String.format("Bearer %s", m_authToken));
            }

            // Retry while telemetry should still try
            while (retry) {
                //for each retrial, we need to have a real httpResponse
                CloseableHttpResponse response;
                // execute the request
                if (m_proxySettings == null || !(m_proxySettings.m_useProxy && m_proxySettings.m_proxyAuth == ProxySettings.ProxyAuthentication.KERBEROS)) {
                    response = m_httpClient.execute(request);
                } else {
                    HttpContext ctx = HttpClientFactory.getProxyContext(m_proxySettings, m_logger);
                    response = m_httpClient.execute(request, ctx);
                }

                // log request trace ID.
                Header trace_id = response.getFirstHeader("x-request-id");
                if (trace_id != null) {
                    LogUtilities.logInfo(String.format("Telemetry Request Id: %s.", trace_id.getValue()), m_logger);
                }
                statusCode = response.getStatusLine().getStatusCode();
                // retry only when a retry setting accepts the status code, up to TELEMETRY_MAX_RETRIES times.
                retry = false;
                // Only 200 counts as success; any other code, other 2xx included, takes the retry
                // path.
                if (statusCode == HttpStatus.SC_OK) {
                    // Success, read the response
                    String responseBody = EntityUtils.toString(response.getEntity());
                    // Process the response that contains partial success if the response is successful or fatal errors
                    JsonNode rootNode = m_mapper.readTree(responseBody);
                    // log successful sent logs if available.
                    if (rootNode.has("numProtoSuccess")) {
                        int numProtoSuccess = rootNode.get("numProtoSuccess").asInt();
                        // A mismatch is only logged, and no log of the batch is resent.
                        if (telemetryLog.protoLogs.size() != numProtoSuccess) {
                            LogUtilities.logError(String.format("Telemetry sent %d logs but have %d successeded logs in response", telemetryLog.protoLogs.size(), numProtoSuccess), m_logger);
                        }
                    }
                    // log errors from response body if there is any.
                    // Loop through error messages and report them
                    if (rootNode.has("errors") && rootNode.get("errors").isArray()) {
                        ArrayNode errorsArray = (ArrayNode) rootNode.get("errors");
                        for (int i = 0; i < errorsArray.size(); i++) {
                            String errorMessage = errorsArray.get(i).asText();
                            LogUtilities.logError(String.format("Telemetry Error from Response: %s", errorMessage), m_logger);
                        }
                    }
                    LogUtilities.logDebug(responseBody, m_logger);
                } else {
                    // Release the connection for the next request.
                    EntityUtils.consumeQuietly(response.getEntity());
                    // attempt counts retries already made: it goes 0, 1, 2, and at 3 the batch is
                    // given up.
                    if (attempt < TELEMETRY_MAX_RETRIES) {
                        final Header rsnPhraseHeader = response.getFirstHeader("x-databricks-reason-phrase");
                        if (rsnPhraseHeader != null) {
                            LogUtilities.logError(String.format("Telemetry Error header: %s.", rsnPhraseHeader.getValue()), m_logger);
                        }
                        final Header retryAfterHeader = response.getFirstHeader("Retry-After");
                        // Let the settings below determine whether to retry
                        for (HttpRetrySettings retrySettings : m_httpRetrySettingsList) {
                            //HttpResponse is sent from Telemetry
                            if (!retrySettings.shouldRetryWithHttpCode("Telemetry", "", statusCode)) {
                                continue;
                            }
                            retry = true;
                            // For some http codes, we have to always check the retries value first
                            // and only then, execute a retry.
                            attempt++;

                            // Process the retry-after header if it gives seconds. Wait n seconds if so, otherwise (no header,
                            // or a date) we will wait (retriesAttempted*1 seconds) seconds between each retry
                            if (retryAfterHeader == null || !retryAfterHeader.getValue().matches("\\d+")) {
                                // Without a header of digits only, the waits are 1, 2 and 3
                                // seconds; a Retry-After of "5" waits 5000 ms. The sleep holds
                                // this task's monitor, so stopTelemetry waits too.
                                Thread.sleep(attempt * 1000);
                            } else {
                                Thread.sleep(Integer.valueOf(retryAfterHeader.getValue()) * 1000);
                            }
                            break;
                        }
                        LogUtilities.logError(String.format("Telemetry failed with code %d.", statusCode), m_logger);
                    } else {
                        // If not, then let it go for this batch, warn the customer that some logs are lost
                        LogUtilities.logError("Telemetry failed after several retries.", m_logger);
                    }
                }
            }
        } catch (IOException e) {
            // catch IOException from retry block
            LogUtilities.logInfo("Telemetry failed while sending the request.", m_logger);
            LogUtilities.logInfo(e, m_logger);
        } catch (IllegalStateException e) {
            // This can occur if the HTTP client is closed concurrently (e.g., during stopTelemetry()).
            LogUtilities.logInfo("Telemetry failed because the HTTP client was closed concurrently.", m_logger);
            LogUtilities.logInfo(e, m_logger);
        } finally {
            m_lastLoggingTime = System.currentTimeMillis();
        }
    }

    /**
     * Set the auth token to be used for the telemetry backend.
     */
    public void setAuthToken(String authToken) {
        synchronized (m_authTokenLock) {
            m_authToken = authToken;
        }
        // The feature flag manager is handed the same token.
        m_featureFlagManager.setAuthToken(authToken);
    }

    /**
     * Set the client application info reported with each log.
     */
    public void setClientAppInfo(String clientappInfo) {
        m_clientAppInfo = clientappInfo;
    }

    private CloseableHttpClient createHttpClient(HiveJDBCSettings connectionSettings) {
        CloseableHttpClient httpClient = null;
        // One value sets all three timeouts, which RequestConfig takes in milliseconds.
        int timeout = connectionSettings.m_timeout;
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();
        try{
            SSLConnectionSocketFactory socketFactory = CommonUtils.getSSLConnectionSocketFactory(connectionSettings.m_host, connectionSettings.m_serverSSLSettings);
            HttpClientBuilder clientBuilder = HttpClientBuilder.create().setSSLSocketFactory(socketFactory);
            // When certificate name mismatches are allowed, the host name is not verified.
            if (connectionSettings.m_serverSSLSettings.m_certNamesMismatch) {
                clientBuilder.setSSLHostnameVerifier(new NoopHostnameVerifier());
            }
            // Set proxy settings, if any.
            if (connectionSettings.m_proxySettings.m_useProxy && !CommonUtils.isHostInProxyBypassList(connectionSettings.m_proxySettings, connectionSettings.m_host)) {
                HttpClientFactory.setProxySettings(clientBuilder, connectionSettings.m_proxySettings, m_logger);
            }
            httpClient = clientBuilder.setDefaultRequestConfig(config).build();
        } catch (Exception e) {
            LogUtilities.logWarning("Failed to create HTTP client for telemetry.", m_logger);
            LogUtilities.logWarning(e, m_logger);
        }
        return httpClient;
    }

    /**
     * Extracts the org ID from the HTTP path.
     * The org ID is expected to be either the value of the "o" query parameter or the segment following "o" in the path.
     * @param httpPath The HTTP path.
     * @return The org ID, or null if it cannot be determined.
     */
    private String getSpogWorkspaceId(String httpPath) {
        if (httpPath == null || httpPath.isEmpty()) {
            return null;
        }

        // Priority 1: Check for the 'o' query parameter.
        int queryStartIndex = httpPath.indexOf('?');
        // A '?' as the last character leaves no query string to check.
        if (queryStartIndex >= 0 && queryStartIndex < httpPath.length() - 1) {
            String queryString = httpPath.substring(queryStartIndex + 1);
            String[] queryParams = queryString.split("&");
            for (String param : queryParams) {
                String[] keyValue = param.split("=", 2);
                // A limit of 2 keeps any later '=' in the value, which then fails the alphanumeric
                // check.
                if (keyValue.length == 2 && "o".equals(keyValue[0]) && isAlphanumeric(keyValue[1])) {
                    return keyValue[1];
                }
            }
        }

        // Priority 2: Check the path segment '/o/'.
        String path = (queryStartIndex >= 0) ? httpPath.substring(0, queryStartIndex) : httpPath;
        // A leading '/' gives an empty first segment that never matches. The loop stops one short,
        // so "o" as the last segment yields nothing.
        String[] pathSegments = path.split("/");
        for (int i = 0; i < pathSegments.length - 1; i++) {
            if ("o".equals(pathSegments[i]) && isAlphanumeric(pathSegments[i + 1])) {
                return pathSegments[i + 1];
            }
        }
        return null;
    }

    /**
     * Checks if the string only contains alphanumeric characters.
     * @param str The string to check.
     * @return True if the string is alphanumeric and not empty.
     */
    private boolean isAlphanumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII.
            if (!Character.isLetterOrDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
