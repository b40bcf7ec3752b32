package com.nortevik.client.spark.api;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.hivecommon.AuthMech;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.ServiceDiscoveryMode;
import com.nortevik.client.hivecommon.api.HiveServer2ClientFactory;
import com.nortevik.client.hivecommon.api.ServiceDiscoveryFactory;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc.common.CommonUtils;
import com.nortevik.client.jdbc42.internal.apache.http.HttpEntity;
import com.nortevik.client.jdbc42.internal.apache.http.HttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.auth.AuthScope;
import com.nortevik.client.jdbc42.internal.apache.http.auth.UsernamePasswordCredentials;
import com.nortevik.client.jdbc42.internal.apache.http.client.CredentialsProvider;
import com.nortevik.client.jdbc42.internal.apache.http.client.config.RequestConfig;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpGet;
import com.nortevik.client.jdbc42.internal.apache.http.client.utils.URIBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ssl.SSLSocketFactory;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.BasicCredentialsProvider;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClients;
import com.nortevik.client.jdbc42.internal.apache.http.util.EntityUtils;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.ObjectMapper;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

// This class will attempt to discover an AlwaysOnSQL (AOSS) instance via service discovery.
// It will do so by contacting an AOSS instance and get the status of all the servers behind it.
// The driver will select the first running instance to connect to.
/**
 * AOSS is an extended version of HS2 that provides a URL that dynamically
 * resolves to a multi-host URL.
 *
 * The URL is of the form:
 * <schema>://<host : port>/<path>?<query>#<fragment>
 *
 * <schema>: http/https based on SSL enabled/disabled
 * <host : port>: configured by the user in the service-discovery-endpoint property
 * <path>: /status/json
 * <query>: N/A
 * <fragment>: N/A
 *
 * It returns an json object that contains a list of all available SQL endpoints
 * on AOSS, and each endpoint contains fields such as hostname, port, service state, etc
 */
public class AOSSExtendedHS2Factory extends ServiceDiscoveryFactory {

    /**
     * Keys read from each entry of the status JSON. A service is chosen only when its status
     * equals RUNNING_STATUS.
     */
    private static final String CONNECTION_ADDRESS_KEY = "connection_address";
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    private static final int RUNNING_STATUS = 1;
    private static final String PORT_KEY = "port";
    private static final String REQUEST_PATH = "/status/json";
    private static final String SERVICES_KEY = "services";
    private static final String STATUS_KEY = "status";

    /**
     * Both persist across getNextServer calls. Each call resumes the current service list, and
     * each configured endpoint is queried at most once per factory instance.
     */
    private Iterator<JsonNode> m_servicesItr;
    private int m_endpointIdx = 0;
    private ILogger m_logger;

    @Override
    public boolean supportServiceDiscoveryMode(ServiceDiscoveryMode sdMode, ILogger log) {
        // Only AOSS mode is reported as supported; every other mode returns false.
        LogUtilities.logFunctionEntrance(log, sdMode, log);
        switch (sdMode) {
            case AOSS:
                return true;
            default:
                return false;
        }
    }

    // this call will create the connection string when using service discovery mode
    // it may take time if the first provided endpoint is not responding
    @Override
    protected String getNextServer(HiveJDBCSettings in_settings, ILogger in_log)  {
        LogUtilities.logFunctionEntrance(in_log, in_settings, in_log);
        // Kept for the helpers, which log through it.
        m_logger = in_log;

        StringBuilder serverAddress = new StringBuilder();
        // Loops until a running service yields an address. A service that is not running, or whose
        // entry fails to read, moves the loop on to the next service.
        while (0 == serverAddress.length()) {
            JsonNode service = getService(in_settings);
            // null means every configured endpoint has been queried and every service list is used
            // up.
            if (null == service) {
                break;
            }
            try {
                if (IsServiceRunning(service)) {
                    String ipHostPort = service.get(CONNECTION_ADDRESS_KEY).asText();
                    String port = service.get(PORT_KEY).asText();
                    if ((null != ipHostPort) && (null != port)) {
                        serverAddress.append(ipHostPort).append(":").append(port);
                    }
                }
            } catch (Exception e) {
                // n.b: if exception is raised when yielding a single service, move to the next one
                if(e instanceof ErrorException) {
                    ((ErrorException)e).loadMessage(DSIDriverSingleton.getInstance().getMessageSource(),
                            DSIDriverSingleton.getInstance().getLocale());
                }
                // Only the latest failure is kept; each later failure overwrites it.
                m_cacheExp = HiveJDBCCommonDriver.s_HiveMessages.
                                        createGeneralException(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_ERROR.name(),
                                            new String[]{ServiceDiscoveryMode.AOSS.toString(), e.getMessage()});
                LogUtilities.logDebug(e.getMessage(), m_logger);
            }
        }
        // Empty means no running service was found on any endpoint.
        if (0 == serverAddress.length()) {
            return null;
        }
        return serverAddress.toString();
    }

    /**
     * Extracts the list of services from the response REST call.
     *
     * @param response The response of the REST call, in a form of a json string
     * @throws ErrorException
     */
    private void parseServices(String response) throws ErrorException {
        JsonNode jsonNode = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Only the "services" element is kept. A response without it yields null, which is
            // rejected below.
            jsonNode = mapper.readTree(response).get(SERVICES_KEY);
        } catch (Exception e) {
            ErrorException exception = HiveJDBCCommonDriver.s_HiveMessages.
                    createGeneralException(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(),
                            new String[]{ServiceDiscoveryMode.AOSS.toString(), "Parsing response for Spark servers",
                                e.getMessage()});
            exception.initCause(e);
            throw exception;
        }

        if (null == jsonNode) {
            throw HiveJDBCCommonDriver.s_HiveMessages.
                    createGeneralException(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(),
                            new String[]{ServiceDiscoveryMode.AOSS.toString(), "Parsing response for Spark servers",
                                "Services element not found"});
        }
        // Replaces the previous iterator. An empty services array leaves hasNext false, so
        // getService moves on to the next endpoint.
        m_servicesItr = jsonNode.elements();
    }
    /**
     * Sends an HTTP/HTTPs GET request with the AOSS URL to get
     * a list of available endpoints.
     *
     * @param settings Connection properties
     * @param uri The full URI
     * @return A JSON string in a form of a service list
     * @throws ErrorException
     */
    private String sendAOSSRequest(HiveJDBCSettings settings, URI uri) throws ErrorException, IOException {
        // A new client is built for each request and closed in the finally block. The socket
        // timeout is m_AOSSSocketTimeout in milliseconds, already converted from seconds when the
        // settings were read.
        HttpGet request = new HttpGet(uri);
        CloseableHttpClient client = null;
        CredentialsProvider credentialsProvider = null;
        SSLSocketFactory sslSocketFactory = null;

        // Set request timeouts
        request.setConfig(RequestConfig.custom()
                .setSocketTimeout(settings.m_AOSSSocketTimeout)
                .setConnectTimeout(settings.m_timeout)

                .build());

        // The socket factory exists only when SSL is enabled for the AOSS endpoint; the same flag
        // picks https in buildURIForHostPortPair.
        if (settings.m_AOSS_SSLSettings.m_enableSSL) {
            sslSocketFactory = CommonUtils.getSocketFactory(uri.getHost(), settings.m_AOSS_SSLSettings);
        }

        // Credentials are set only for UIDPWD and apply to any host and realm (AuthScope.ANY).
        if (AuthMech.UIDPWD == settings.m_AOSS_authMech) {
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(settings.m_AOSS_username,
                settings.m_AOSS_password);
            credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(AuthScope.ANY, credentials);
        }

        // Depending on whether we have UIDPWD Auth/ SSL enable flag, Build a HTTP/HTTPS client
        if (null != sslSocketFactory && null != credentialsProvider) {
            HttpClientBuilder builder = HttpClients.custom().
                setDefaultCredentialsProvider(credentialsProvider).
                setSSLSocketFactory(sslSocketFactory);
            // Every branch applies the same idle connection expiry to its builder before building.
            HiveServer2ClientFactory.applyIdleHttpConnectionExpiry(settings, builder);
            client = builder.build();
        } else if (null != credentialsProvider) {
            HttpClientBuilder builder = HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider);
            HiveServer2ClientFactory.applyIdleHttpConnectionExpiry(settings, builder);
            client = builder.build();
        } else if (null != sslSocketFactory) {
            HttpClientBuilder builder = HttpClients.custom().setSSLSocketFactory(sslSocketFactory);
            HiveServer2ClientFactory.applyIdleHttpConnectionExpiry(settings, builder);
            client = builder.build();
        } else {
            // Cover the case where neither flag is set.
            HttpClientBuilder builder = HttpClients.custom().setSSLSocketFactory(sslSocketFactory);
            HiveServer2ClientFactory.applyIdleHttpConnectionExpiry(settings, builder);
            client = builder.build();
        }

        // Execute and retrieve the response
        HttpResponse response;
        try {
            // The body is read fully into a string before the client is closed. Any status code is
            // accepted here; a body that is not the expected JSON fails later, in parseServices.
            response = client.execute(request);
            HttpEntity entity = response.getEntity();
            return EntityUtils.toString(entity);
        } catch (Exception e) {
            // Wraps any execute or read failure and keeps the original as cause.
            ErrorException exception = HiveJDBCCommonDriver.s_HiveMessages.
                    createGeneralException(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(),
                            new String[]{ServiceDiscoveryMode.AOSS.toString(),
                                "Connecting to AlwaysOnSQL service endpoint", e.getMessage()});
            exception.initCause(e);
            throw exception;
        } finally {
            client.close();  // HTTPClient needs to be released, once the answer is read
        }
    }

    /**
     * Returns the next service from the resolved service list, querying the
     * next configured endpoint whenever the current list is exhausted.
     *
     * @param in_settings The connection configuration settings
     * @return The JSON node of the next service, or null if no endpoint is left
     */
    private JsonNode getService(HiveJDBCSettings in_settings) {
        // Loops until an iterator with a remaining service exists. An endpoint that fails to
        // answer or parse is logged and skipped, and the next endpoint is tried.
        while ((null == m_servicesItr) || (!m_servicesItr.hasNext())) {
            String hostPortStr = getServiceEndpoint(in_settings);
            if (null == hostPortStr) {
                // All endpoints are used; null ends the search in getNextServer.
                return null;
            }
            try {
                URI uri = buildURIForHostPortPair(hostPortStr, in_settings.m_AOSS_SSLSettings.m_enableSSL);
                String response = sendAOSSRequest(in_settings, uri);
                parseServices(response);
            } catch (Exception e) {
                if(e instanceof ErrorException) {
                    ((ErrorException)e).loadMessage(DSIDriverSingleton.getInstance().getMessageSource(),
                            DSIDriverSingleton.getInstance().getLocale());
                }
                LogUtilities.logDebug(e.getMessage(), m_logger);
                // m_servicesItr keeps its previous value, null or exhausted, so the loop moves on
                // to the next endpoint.
                m_cacheExp = HiveJDBCCommonDriver.s_HiveMessages.
                                        createGeneralException(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_ERROR.name(),
                                            new String[]{String.valueOf(in_settings.m_serviceDiscoveryMode),
                                                "Failed to retrieve service"});
            }
        }
        // Reached only when hasNext is true.
        return m_servicesItr.next();
    }

    /**
     * Attempt to resolve the next host-port pair from the endpoints list
     *
     * @param in_settings: The connection configuration settings
     * @return A combination of a host-port pair, in a form of "[host]:[port]"
     */
    private String getServiceEndpoint(HiveJDBCSettings in_settings) {
        String result = null;
        // Endpoints are used in configured order. The index never resets, so once the last one is
        // used every later call returns null.
        if (m_endpointIdx < in_settings.m_serviceDiscoveryEndpoints.length) {
            result = in_settings.m_serviceDiscoveryEndpoints[m_endpointIdx];
            m_endpointIdx++;
        }
        return result;
    }

    /**
     *  Build an HTTP/HTTPS URI for a given host-port pair
     *
     * @param hostPortPair The host-port pair, in a form of "[host]:[port]"
     * @param useSSL Whether to use the https scheme
     * @return The full Request URI
     * @throws ErrorException
     */
    private URI buildURIForHostPortPair(String hostPortPair, boolean useSSL) throws ErrorException {
        // split ip:port
        String[] tokens = hostPortPair.split(":");
        // Exactly one colon is accepted. "host:10000" passes. "host", "a:b:c", "host:" and "::1"
        // all fail here.
        if (2 != tokens.length) {
            throw HiveJDBCCommonDriver.s_HiveMessages.
                    createGeneralException(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(),
                            new String[]{ServiceDiscoveryMode.AOSS.toString(),
                                "Building AlwaysOnSQL URI",
                                "AlwaysOnSQL host and port are of an invalid format: " + hostPortPair});
        }
        try {
            // A non-numeric port such as "host:abc" throws here and is reported under the same
            // error key.
            int port = Integer.parseInt(tokens[1]);
            String scheme = useSSL ? HTTPS_SCHEME : HTTP_SCHEME;
            return new URIBuilder().
                    setScheme(scheme).
                    setHost(tokens[0]).
                    setPort(port).
                    setPath(REQUEST_PATH).
                    build();

        } catch (Exception e) {
            ErrorException exception = HiveJDBCCommonDriver.s_HiveMessages.
                    createGeneralException(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(),
                            new String[]{ServiceDiscoveryMode.AOSS.toString(),
                                "Building AlwaysOnSQL URI", e.getMessage()});
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Returns true if the service is in RUNNING status, other wise false.
     *
     * @param service - JSON object that represents the service
     * @return if the service is in RUNNING status
     * @throws ErrorException - if service is in an invalid format
     */
    private boolean IsServiceRunning(JsonNode service) throws ErrorException {
        try {
            // A missing status key throws and becomes the format error. A non-numeric status makes
            // Jackson's asInt return 0, which counts as not running.
            return service.get(STATUS_KEY).asInt() == RUNNING_STATUS;
        } catch (Exception e) {
            ErrorException exception = HiveJDBCCommonDriver.s_HiveMessages.
                    createGeneralException(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(),
                            new String[]{ServiceDiscoveryMode.AOSS.toString(),
                                "Parsing response for Spark servers", "Status element is of an unknown format"});
            exception.initCause(e);
            throw exception;
        }
    }
}
