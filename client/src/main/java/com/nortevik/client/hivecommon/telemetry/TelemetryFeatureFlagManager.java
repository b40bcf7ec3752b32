package com.nortevik.client.hivecommon.telemetry;

import com.nortevik.client.hivecommon.AuthMech;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.CloseableHttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpGet;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.nortevik.client.jdbc42.internal.apache.http.util.EntityUtils;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.ObjectMapper;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

/**
 * Reads the server's feature flag that turns the driver's telemetry on: GET
 * {@code https://<Host>:<Port>/api/2.0/connector-service/feature-flags/JDBC/<driver version>} with the connection's
 * token, answered with {@code {"flags":[{"name":..., "value":"true"}], "ttl_seconds":N}}. The value read holds
 * until its TTL has passed; a flag the answer does not name is off.
 */
class TelemetryFeatureFlagManager {

    static final String TELEMETRY_FEATURE_FLAG = "databricks.partnerplatform.clientConfigsFeatureFlags.enableTelemetryForJdbc";

    /** Seconds a flag holds when the answer names no TTL. */
    private static final long DEFAULT_TTL_SECONDS = 900;

    private final ILogger m_logger;
    private final CloseableHttpClient m_httpClient;
    private final String m_url;
    private final String m_spogWorkspaceId;
    private final ObjectMapper m_mapper = new ObjectMapper();
    private volatile String m_authToken;
    private boolean m_isChecked;
    private boolean m_telemetryFeatureFlag;
    private long m_flagExpireTime;

    TelemetryFeatureFlagManager(ILogger logger, HiveJDBCSettings settings, CloseableHttpClient httpClient, String spogWorkspaceId) {
        m_logger = logger;
        m_httpClient = httpClient;
        m_spogWorkspaceId = spogWorkspaceId;
        m_url = String.format("https://%s:%d/api/2.0/connector-service/feature-flags/JDBC/%s", settings.m_host,
            settings.m_port, DriverSystemConfiguration.DRIVER_VERSION);
        m_authToken = (settings.m_authMech == AuthMech.OAUTH_2) ? settings.m_oAuthSettings.m_accessToken : settings.m_password;
    }

    /**
     * @return the time, in milliseconds since the epoch, after which the flag must be read again (0: never read).
     */
    synchronized long getFlagExpireTime() {
        return m_flagExpireTime;
    }

    /**
     * Reads the flag from the server.
     *
     * @return false if it could not be read (the request failed or the answer is not the flags).
     */
    synchronized boolean getTelemetryFeatureFlag() {
        LogUtilities.logFunctionEntrance(m_logger);
        m_isChecked = true;
        HttpGet request = new HttpGet(m_url);
        request.setHeader("Authorization", String.format("Bearer %s", m_authToken));
        if (m_spogWorkspaceId != null && !m_spogWorkspaceId.isEmpty()) {
            request.setHeader("x-databricks-org-id", m_spogWorkspaceId);
        }
        try (CloseableHttpResponse response = m_httpClient.execute(request)) {
            int statusCode = response.getStatusLine().getStatusCode();
            JsonNode root = m_mapper.readTree(EntityUtils.toString(response.getEntity()));
            if (statusCode != 200 || !root.path("flags").isArray()) {
                LogUtilities.logWarning(String.format("Telemetry feature flag request failed with code %d.", statusCode), m_logger);
                return false;
            }
            m_telemetryFeatureFlag = false;
            for (JsonNode flag : root.get("flags")) {
                if (TELEMETRY_FEATURE_FLAG.equals(flag.path("name").asText())) {
                    m_telemetryFeatureFlag = flag.path("value").asBoolean();
                }
            }
            m_flagExpireTime = System.currentTimeMillis() + root.path("ttl_seconds").asLong(DEFAULT_TTL_SECONDS) * 1000;
            return true;
        } catch (Exception e) {
            LogUtilities.logWarning("Telemetry feature flag request failed.", m_logger);
            LogUtilities.logWarning(e, m_logger);
            return false;
        }
    }

    /**
     * @return the flag as last read; it is read first if it never was.
     */
    synchronized boolean getCurrentServerTelemetryFeatureFlag() {
        if (!m_isChecked) {
            getTelemetryFeatureFlag();
        }
        return m_telemetryFeatureFlag;
    }

    void setAuthToken(String authToken) {
        m_authToken = authToken;
    }
}
