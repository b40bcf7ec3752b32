package com.nortevik.client.jdbc.oauth;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.core.interfaces.IDriver;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.jdbc.common.CommonUtils;
import com.nortevik.client.jdbc.common.OAuthSettings;
import com.nortevik.client.jdbc.core.DSDriver;
import com.nortevik.client.jdbc.exceptions.CommonJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.CloseableHttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpRequestBase;
import com.nortevik.client.jdbc42.internal.apache.http.client.utils.URIBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.util.EntityUtils;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.ObjectMapper;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * Base of the OAuth 2.0 providers (AuthMech 11): each obtains, per its Auth_Flow, the access token that
 * HS2OAuthClientWrapper sends as the Bearer authorization, into {@code OAuthSettings.m_accessToken}.
 */
public abstract class OauthProvider {
    protected final HiveJDBCSettings m_settings;

    protected final OAuthSettings m_oAuthSettings;

    protected final ILogger m_logger;

    /**
     * When the access token obtained last is renewed (ms since the epoch): once nine tenths of its lifetime have
     * passed, so that it is refreshed before it expires; 0 before one is obtained.
     */
    protected long m_expiryTime = 0;

    protected OauthProvider(HiveJDBCSettings in_settings, ILogger in_logger) {
        m_settings = in_settings;
        m_oAuthSettings = in_settings.m_oAuthSettings;
        m_logger = in_logger;
    }

    /**
     * Obtains the access token into the OAuth settings, unless the one there is still valid.
     *
     * @throws TException if no token can be obtained.
     */
    public abstract void obtainAccessToken() throws TException;

    /**
     * @return true if the provider holds an access token that has not expired.
     */
    protected boolean hasValidDatabricksToken() {
        return null != m_oAuthSettings.m_accessToken && System.currentTimeMillis() < m_expiryTime;
    }

    /**
     * @param e an error of the provider.
     * @return the error's message, loaded from the driver's messages.
     */
    protected String getDetailedErrorExceptionMessage(ErrorException e) {
        IDriver driver = DSIDriverSingleton.getInstance();
        if (null != driver) {
            e.loadMessage(driver.getMessageSource(), driver.getLocale());
        }
        return e.getMessage();
    }

    /**
     * @param detail what failed.
     * @param cause the cause, or null.
     * @return the error FAILURE_OAUTH_REQUEST with the detail.
     */
    protected static ErrorException failure(String detail, Throwable cause) {
        ErrorException e = DSDriver.s_CommonMessages.createGeneralException(
            CommonJDBCMessageKey.FAILURE_OAUTH_REQUEST.name(), detail);
        if (null != cause) {
            e.initCause(cause);
        }
        return e;
    }

    /**
     * Builds the URI of the token endpoint: the AuthorizationUrl, else the OAuth2TokenEndpoint, else the default.
     *
     * @param defaultUrl the URL to use when neither is set, or null.
     * @param query query parameters as name, value pairs; pairs with a null value are left out.
     * @return the URI.
     * @throws ErrorException if no URL is set or it is not valid.
     */
    protected URI getTokenEndpoint(String defaultUrl, String... query) throws ErrorException {
        String url = (null != m_oAuthSettings.m_authorizationUrl) ? m_oAuthSettings.m_authorizationUrl
            : (null != m_oAuthSettings.m_Oauth2TokenEndpoint) ? m_oAuthSettings.m_Oauth2TokenEndpoint : defaultUrl;
        if (null == url) {
            throw failure("no token endpoint is set (OAuth2TokenEndpoint or AuthorizationUrl)", null);
        }
        try {
            URIBuilder builder = new URIBuilder(url);
            for (int i = 0; i + 1 < query.length; i += 2) {
                if (null != query[i + 1]) {
                    builder.addParameter(query[i], query[i + 1]);
                }
            }
            return builder.build();
        } catch (URISyntaxException e) {
            throw failure(e.getMessage(), e);
        }
    }

    /**
     * Sends a token request and keeps the access_token of its JSON answer until nine tenths of expires_in seconds
     * have passed (without expires_in, until the connection ends).
     *
     * @param request the token request.
     * @return the answer.
     * @throws ErrorException if the request fails or the answer holds no access token.
     */
    protected JsonNode requestAccessToken(HttpRequestBase request) throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, request.getURI());
        HttpClientBuilder builder = HttpClientBuilder.create();
        if (null != m_oAuthSettings.m_tokenEndpointSSLSettings) {
            builder.setSSLSocketFactory(CommonUtils.getSSLConnectionSocketFactory(
                request.getURI().getHost(), m_oAuthSettings.m_tokenEndpointSSLSettings));
        }
        try (CloseableHttpClient client = builder.build();
             CloseableHttpResponse response = client.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            String body = (null == response.getEntity())
                ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            JsonNode answer = (200 == status) ? new ObjectMapper().readTree(body) : null;
            if (null == answer || !answer.path("access_token").isTextual()) {
                throw failure("HTTP " + status + " from " + request.getURI() + ": " + body, null);
            }
            long expiresIn = answer.path("expires_in").asLong(-1);
            m_oAuthSettings.m_accessToken = answer.path("access_token").asText();
            m_expiryTime = (expiresIn < 0) ? Long.MAX_VALUE : System.currentTimeMillis() + 900 * expiresIn;
            return answer;
        } catch (IOException e) {
            throw failure(request.getURI() + ": " + e, e);
        }
    }
}
