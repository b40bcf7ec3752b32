package com.nortevik.client.hivecommon.telemetry;

import com.nortevik.client.hivecommon.AuthMech;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.HttpRetrySettings;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOpenSessionResp;
import com.nortevik.client.jdbc42.internal.apache.http.Header;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.CloseableHttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpPost;
import com.nortevik.client.jdbc42.internal.apache.http.entity.StringEntity;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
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

/**
 * This class handles Creating telemetry logs, batching them
 * together and sending them to databricks in a separate thread.
 */
class TelemetryTask implements Runnable {
	private volatile boolean m_isRunning = true;
	private final Object m_runningLock = new Object();
	private String m_host;
	private String m_useAgent;
	
    private ILogger m_logger;
    private static final int TELEMETRY_MAX_RETRIES_TIME = 3;

	// Queue to store all the logs to be sent (Concurrent Safe).
	public LinkedBlockingQueue<FrontendLog> m_queue;

	// Number of logs to be sent in one batch
	private int m_telemetryBatchSize;
	// Time interval (in milliseconds) to periodically flush logs.
	private int m_telemetryTimer;

	private String m_sessionId;
	private long m_lastLoggingTime;
	private String m_clientAppInfo;

	private CloseableHttpClient m_httpClient;
	private ArrayList<HttpRetrySettings> m_httpRetrySettingsList;

	private ObjectMapper m_mapper;

	private DriverConnectionParameters m_connectionParameters;

	private final Object m_authTokenLock = new Object();
	private String m_authToken;

	public TelemetryTask(HiveJDBCSettings settings, CloseableHttpClient httpClient, ILogger logger) {
		m_logger = logger;
		m_host = String.format("https://%s/telemetry-ext", settings.m_host);
		m_useAgent = settings.m_thriftHTTPSettings.m_userAgentEntry;
		m_telemetryBatchSize = settings.m_telemetryBatchSize;
		m_telemetryTimer = settings.m_telemetryTimer;
		m_lastLoggingTime = System.currentTimeMillis();
		m_httpClient = httpClient;
		m_httpRetrySettingsList = (ArrayList<HttpRetrySettings>) settings.m_thriftHTTPSettings.m_httpRetrySettingsList.clone();
		if (settings.m_authMech == AuthMech.OAUTH_2) {
			m_authToken = settings.m_oAuthSettings.m_accessToken;
		} else {
			m_authToken = settings.m_password;
		}

		// Configure Jackson to leave out null fields when serializing
		m_mapper = new ObjectMapper();
		m_mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

		m_queue = new LinkedBlockingQueue<FrontendLog>();
		m_connectionParameters = new DriverConnectionParameters(settings);
	}

	public void run() {
		while (true) {
			try {
				// Before each iteration check first if the task should be closed.
				synchronized (m_runningLock) {
					if (!m_isRunning) {
						return;
					}
				}

				// Sleep for 1 second between checks.
				Thread.sleep(1000);
				// Flush if the internal queue length > the batch size or time difference is > flush timer
				if (m_queue.size() >= m_telemetryBatchSize ||
						(System.currentTimeMillis() - m_lastLoggingTime) > m_telemetryTimer) {
					createlogAndSendRequest();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	
	private synchronized void createlogAndSendRequest() {
		FrontendLog rawLog;
		// Check if the queue is empty, and if not build a protobuf batch from the queued logs
		if (m_queue.peek() != null) {
			try{
			TelemetryLogObject batch = new TelemetryLogObject();
			while ((m_queue.peek() != null) && (batch.protoLogs.size() <= m_telemetryBatchSize)) {
				rawLog = m_queue.take();
				batch.protoLogs.add(m_mapper.writeValueAsString(rawLog));
			}
			batch.uploadTime = System.currentTimeMillis();
			executeTelemetryRequest(batch);
			}catch(InterruptedException | JsonProcessingException e)  {
				LogUtilities.logError(e.getMessage(),m_logger);
			}
		}
	}

	public synchronized FrontendLog createFrontendLog(String statementId, long executionTime, String vol_type, boolean isAllocated,TelemetryExecContext execContext) {

		// Sql driver event 
		SqlDriverEvent sql_driver_log = new SqlDriverEvent();
		sql_driver_log.session_id = this.m_sessionId;
		sql_driver_log.sql_statement_id = statementId;
		sql_driver_log.operation_latency_ms = executionTime;
		sql_driver_log.sql_operation = new SqlExecutionEvent(vol_type, isAllocated, execContext.m_rowSetType, 0, execContext.m_retriedCounter);
		if(execContext.m_volume_operation_type != null ) {
			sql_driver_log.vol_operation = new DriverVolumeOperation(execContext.m_volume_operation_type, execContext.m_volume_path);
		}
		sql_driver_log.system_configuration = new DriverSystemConfiguration(m_logger, this.m_clientAppInfo);
		sql_driver_log.driver_connection_params = m_connectionParameters;

		// Frontend Log Entry
		FrontendLogEntry entry = new FrontendLogEntry();
		entry.sql_driver_log = sql_driver_log;

		// Frontend Log
		FrontendLog log = new FrontendLog();
		log.frontend_log_event_id = UUID.randomUUID().toString();
		log.context = CreateFrontendLogContextObj();
		log.entry = entry;
		return log;
	}

	public synchronized FrontendLog createFrontendLog(String statementId, long executionTime) {

		// Sql driver event 
		SqlDriverEvent sql_driver_log = new SqlDriverEvent();
		sql_driver_log.session_id = this.m_sessionId;
		sql_driver_log.sql_statement_id = statementId;
		sql_driver_log.operation_latency_ms = executionTime;
		sql_driver_log.system_configuration = new DriverSystemConfiguration(m_logger, this.m_clientAppInfo);
		sql_driver_log.driver_connection_params = m_connectionParameters;

		// Frontend Log Entry
		FrontendLogEntry entry = new FrontendLogEntry();
		entry.sql_driver_log = sql_driver_log;

		// Frontend Log
		FrontendLog log = new FrontendLog();
		log.frontend_log_event_id = UUID.randomUUID().toString();
		log.context = CreateFrontendLogContextObj();
		log.entry = entry;
		return log;
	}

	public synchronized FrontendLog createFrontendLogwithError(String statementId, String errorName, String errorMessage, long executionTime) {

		// Sql driver event 
		SqlDriverEvent sql_driver_log = new SqlDriverEvent();
		sql_driver_log.session_id = this.m_sessionId;
		sql_driver_log.sql_statement_id = statementId;
		sql_driver_log.operation_latency_ms = executionTime;
		sql_driver_log.error_info = new DriverErrorInfo(errorName, errorMessage);
		sql_driver_log.system_configuration = new DriverSystemConfiguration(m_logger, this.m_clientAppInfo);
		sql_driver_log.driver_connection_params = m_connectionParameters;

		// Frontend Log Entry
		FrontendLogEntry entry = new FrontendLogEntry();
		entry.sql_driver_log = sql_driver_log;

		// Frontend Log
		FrontendLog log = new FrontendLog();
		log.frontend_log_event_id = UUID.randomUUID().toString();
		log.context = CreateFrontendLogContextObj();
		log.entry = entry;
		return log;
	}

	public synchronized void addTelemetryLog(String statementId, long executionTime){
		FrontendLog rawLog=createFrontendLog( statementId,  executionTime);
		m_queue.add(rawLog);
	}
	
	public synchronized void addTelemetryLog(String statementId, long executionTime, boolean isAllocated,TelemetryExecContext execContext) {
		FrontendLog rawLog=createFrontendLog( statementId,  executionTime,"", isAllocated, execContext);
		m_queue.add(rawLog);
	}

	public synchronized void addTelemetryLog(String statementId, long executionTime, String vol, boolean isAllocated,TelemetryExecContext execContext) {
		FrontendLog rawLog=createFrontendLog( statementId,  executionTime, vol, isAllocated, execContext);
		m_queue.add(rawLog);
	}

	public synchronized void addTelemetryErrorLog(String statementId, String errorName, String errorMessage, long executionTime) {
		FrontendLog rawLog=createFrontendLogwithError( statementId,  errorName,  errorMessage,  executionTime);
		m_queue.add(rawLog);
	}

	public synchronized  void setSessionID(String session){
		this.m_sessionId=session;
	}

	public synchronized void addOpenSessionLog(TOpenSessionResp response,long executionTime) {

		if (
				(response != null) &&
				(response.getSessionHandle() != null) &&
				(response.getSessionHandle().getSessionId() != null) &&
				(response.getSessionHandle().getSessionId().getGuid() != null)
		   ) {
			ByteBuffer wrapped = ByteBuffer.wrap(response.getSessionHandle().getSessionId().getGuid());
			long high = wrapped.getLong();
			long low = wrapped.getLong();
			this.m_sessionId = new UUID(high, low).toString();
		}

		this.addTelemetryLog("Initial Configuration",executionTime );
	}

	public synchronized void stopTelemetry() {
		LogUtilities.logFunctionEntrance ( m_logger );

		synchronized ( m_runningLock ) {
			m_isRunning = false;
		}
		while (m_queue.peek() != null) {
			createlogAndSendRequest();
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
		clientContext.user_agent = this.m_useAgent;
		FrontendLogContext logContext = new FrontendLogContext();
		logContext.client_context = clientContext;
		return logContext;
	}

	/**
	 * Send the batch as a JSON POST request to the telemetry endpoint, retrying on configured HTTP codes.
	 */
	private synchronized void executeTelemetryRequest(TelemetryLogObject batch) throws InterruptedException {
		HttpPost postRequest = new HttpPost(m_host);
		try{
			// Create JSON String http entity
			String jsonString = m_mapper.writeValueAsString(batch);
			StringEntity stringEntity = new StringEntity(jsonString);
			postRequest.setEntity(stringEntity);
			postRequest.setHeader("Content-type", "application/json");
			boolean tryAgain = false;
			short retriesAttempted = 0;
			
			synchronized (m_authTokenLock) {
				postRequest.setHeader("Authorization", String.format("Bearer %s", m_authToken));
				tryAgain = true;
			}
			

			// Retry while telemetry should still try
			while (tryAgain) {
				//for each retrial, we need to have a real httpResponse
				final CloseableHttpResponse httpResponse = m_httpClient.execute(postRequest);
				
				Header header = httpResponse.getFirstHeader("x-request-id");
				if(header!=null ) {
					LogUtilities.logInfo(String.format("Telemetry Request Id: %s.", header.getValue()),m_logger);
				}
				
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Stop unless a retry setting below decides otherwise
				tryAgain = false;
				if (statusCode == 200) {
					// Success, read the response
					String responseCode = EntityUtils.toString(httpResponse.getEntity());
					
					// Process the response that contains partial success if the response is successful or fatal errors
					JsonNode root = m_mapper.readTree(responseCode);
					if (root.has("numProtoSuccess")) {
						int numProtoSuccess = root.get("numProtoSuccess").asInt();
						if (batch.protoLogs.size() != numProtoSuccess) {
							LogUtilities.logError(String.format("Telemetry sent %d logs but have %d successeded logs in response", 
									batch.protoLogs.size(),
									numProtoSuccess
									), m_logger);
						}
					}
					if (root.has("errors")) {
						// Loop through error messages and report them
						if (root.get("errors").isArray()) {
							ArrayNode arrayNode = (ArrayNode)root.get("errors");
							for (int i = 0; i < arrayNode.size(); i++) {
								String errorMessage = arrayNode.get(i).asText();
								LogUtilities.logError(String.format("Telemetry Error from Response: %s", errorMessage), m_logger);
							}
						}
					}
					
					LogUtilities.logDebug(responseCode, m_logger);
				} else if (retriesAttempted < TELEMETRY_MAX_RETRIES_TIME) {
					Header reason = httpResponse.getFirstHeader("x-databricks-reason-phrase");
					if (reason != null) {
						LogUtilities.logError(String.format("Telemetry Error header: %s.", reason.getValue()), m_logger);
					}
					Header retryAfter = httpResponse.getFirstHeader("Retry-After");
					// Let the settings below determine whether to retry
					for (HttpRetrySettings currentSettings : this.m_httpRetrySettingsList) {
						//HttpResponse is sent from Telemetry
						if (currentSettings.shouldRetryWithHttpCode("Telemetry", "", statusCode)) {
							tryAgain = true;
							// For some http codes, we have to always check the retries value first
							// and only then, execute a retry.
							retriesAttempted++;
							
							// Process the retry-after header if present. Wait n seconds if present, otherwise
							// we will wait (retriesAttempted*1 seconds) seconds between each retry
							if (retryAfter == null) {
								Thread.sleep(retriesAttempted * 1 * 1000);
							} else {
								Thread.sleep(Integer.valueOf(retryAfter.getValue()) * 1 * 1000);
							}
							break;
						}
					}
					LogUtilities.logError(String.format("Telemetry failed with code %d.", statusCode), m_logger);
				} else {
					// If not, then let it go for this batch, warn the customer that some logs are lost
					
				LogUtilities.logError(String.format("Telemetry failed after several retries."), m_logger);
				}
			}
		} catch (IOException ex) {
			// catch IOException from retry block
			LogUtilities.logInfo("Telemetry failed while sending the request.", m_logger);
			LogUtilities.logInfo(ex, m_logger);
		} finally {
			this.m_lastLoggingTime = System.currentTimeMillis();
		}
	}

	/**
	 * Set the auth token to be used for the telemetry backend.
	 */
	public void setAuthToken(String accessToken) {
		synchronized (m_authTokenLock) {
			m_authToken = accessToken;
		}
	}

	/**
	 * Set the client application info reported with each log.
	 */
	public void setClientAppInfo(String clientAppInfo) {
		m_clientAppInfo = clientAppInfo;
	}
}
