package com.nortevik.client.hivecommon.telemetry;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOpenSessionResp;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The telemetry of one session, as HS2Client holds it and hands it to the OAuth client wrapper: runs a
 * {@link TelemetryTask} on a thread of its own, which batches the session's events and posts them to the server's
 * telemetry endpoint. Events are queued while the server's feature flag is on or not read yet; the task clears
 * them when it reads the flag off, and stops when it cannot read the flag.
 */
public class TelemetryManager {

    private final AtomicBoolean m_serverTelemetryEnabled = new AtomicBoolean(true);
    private final ILogger m_logger;
    private final TelemetryTask m_task;
    private final Thread m_thread;

    /**
     * Makes the telemetry thread of a session, started once the session is open.
     *
     * @param settings the connection settings (host, token, batch size, timer, SSL, proxy, HTTP retries).
     * @param logger the connection logger.
     */
    public TelemetryManager(HiveJDBCSettings settings, ILogger logger) {
        m_logger = logger;
        LogUtilities.logFunctionEntrance(m_logger);
        m_task = new TelemetryTask(m_serverTelemetryEnabled, settings, logger);
        m_thread = new Thread(m_task, "Telemetry");
        m_thread.setDaemon(true);
    }

    /**
     * Reports the opening of the session and takes the session id from the server's answer; starts the thread,
     * now that the session's token (an OAuth one is obtained by OpenSession) is known.
     */
    public void addOpenSessionLog(TOpenSessionResp resp, long operationLatencyMs) {
        m_task.addOpenSessionLog(resp, operationLatencyMs);
        m_thread.start();
    }

    /**
     * Reports a statement: its id, latency, type, whether its results came compressed, and the details in the
     * operation's telemetry context.
     */
    public void addTelemetryLog(String sqlStatementId, long operationLatencyMs, String sqlExecutionType, boolean isCompressed, TelemetryExecContext context) {
        if (m_serverTelemetryEnabled.get()) {
            m_task.addTelemetryLog(sqlStatementId, operationLatencyMs, sqlExecutionType, isCompressed, context);
        }
    }

    /**
     * Reports an operation that failed, with the driver's error code and message.
     */
    public void addTelemetryErrorLog(String sqlStatementId, String driverErrorCode, String driverErrorMessage, long operationLatencyMs) {
        if (m_serverTelemetryEnabled.get()) {
            m_task.addTelemetryErrorLog(sqlStatementId, driverErrorCode, driverErrorMessage, operationLatencyMs);
        }
    }

    /**
     * Sets the token the telemetry requests are sent with, when the connection's OAuth token is refreshed.
     */
    public void setAuthToken(String authToken) {
        m_task.setAuthToken(authToken);
    }

    /**
     * Sets the client application reported with each event.
     */
    public void setClientAppInfo(String clientAppInfo) {
        m_task.setClientAppInfo(clientAppInfo);
    }

    /**
     * Sends what is left (if the feature flag allows) and ends the telemetry thread.
     */
    public void stopTelemetry() {
        LogUtilities.logFunctionEntrance(m_logger);
        try {
            m_task.stopTelemetry();
        } catch (Exception e) {
            LogUtilities.logWarning(e, m_logger);
        }
        m_thread.interrupt();
        try {
            m_thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
