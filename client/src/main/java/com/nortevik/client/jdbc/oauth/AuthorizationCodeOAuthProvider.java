package com.nortevik.client.jdbc.oauth;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.HiveJDBCBrowserServerResponse;
import com.nortevik.client.hivecommon.api.SSOSAMLSettings;
import com.nortevik.client.jdbc42.internal.apache.http.NameValuePair;
import com.nortevik.client.jdbc42.internal.apache.http.client.entity.UrlEncodedFormEntity;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpPost;
import com.nortevik.client.jdbc42.internal.apache.http.client.utils.URIBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.message.BasicNameValuePair;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * OAuth user-to-machine sign-in (Auth_Flow 2, authorization code with PKCE): opens the authorization endpoint
 * (OAuth2AuthorizationEndPoint) in the system browser, or prints its address where the desktop offers none, listens
 * on OAuth2RedirectUrlPort of the loopback address for the redirect that carries the code, and exchanges the code at
 * the token endpoint. Before the access token expires it is renewed with the refresh token; if that is refused, the
 * user signs in again.
 */
public class AuthorizationCodeOAuthProvider extends OauthProvider {
    /** How long the sign-in may take, as for the SAML SSO browser sign-in. */
    private static final int SIGN_IN_TIMEOUT_MILLIS = SSOSAMLSettings.SSO_BROWSER_DEFAULT_TIMEOUT_SECS * 1000;

    private static final Base64.Encoder BASE64URL = Base64.getUrlEncoder().withoutPadding();

    /** The refresh token of the last token answer, or null. */
    private String m_refreshToken;

    public AuthorizationCodeOAuthProvider(HiveJDBCSettings in_settings, ILogger in_logger) {
        super(in_settings, in_logger);
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /** {@inheritDoc} */
    @Override
    public void obtainAccessToken() throws TException {
        LogUtilities.logFunctionEntrance(m_logger);
        if (hasValidDatabricksToken()) {
            return;
        }
        try {
            if (null != m_refreshToken) {
                try {
                    requestToken("grant_type", "refresh_token", "refresh_token", m_refreshToken);
                    return;
                } catch (ErrorException e) {
                    LogUtilities.logWarning("Refresh refused, signing in again: " + getDetailedErrorExceptionMessage(e), m_logger);
                }
            }
            signIn();
        } catch (ErrorException e) {
            throw new TException(getDetailedErrorExceptionMessage(e), e);
        }
    }

    /**
     * Runs the browser sign-in and exchanges the code it gives for the tokens.
     */
    private void signIn() throws ErrorException {
        if (null == m_oAuthSettings.m_Oauth2AuthorizationEndpoint || null == m_oAuthSettings.m_authClientID) {
            throw failure("the browser sign-in needs OAuth2AuthorizationEndPoint and Auth_Client_ID", null);
        }
        SecureRandom random = new SecureRandom();
        String verifier = randomString(random, 32);
        String state = randomString(random, 16);
        try (ServerSocket listener = HiveJDBCBrowserServerResponse.openListener(m_oAuthSettings.m_Oauth2RedirectUrlPort)) {
            String redirectUri = "http://localhost:" + listener.getLocalPort();
            URIBuilder authorize = new URIBuilder(m_oAuthSettings.m_Oauth2AuthorizationEndpoint)
                .addParameter("response_type", "code")
                .addParameter("client_id", m_oAuthSettings.m_authClientID)
                .addParameter("redirect_uri", redirectUri)
                .addParameter("state", state)
                .addParameter("code_challenge", BASE64URL.encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(verifier.getBytes(StandardCharsets.US_ASCII))))
                .addParameter("code_challenge_method", "S256");
            if (null != m_oAuthSettings.m_authScope) {
                authorize.addParameter("scope", m_oAuthSettings.m_authScope);
            }
            HiveJDBCBrowserServerResponse.showSignInAddress(authorize.build().toString(), m_logger);
            CodeResponse answer =
                new CodeResponse(HiveJDBCBrowserServerResponse.receive(listener, SIGN_IN_TIMEOUT_MILLIS), m_logger);
            Map<String, String> values = answer.m_values;
            if (!answer.isSuccessful() || !state.equals(values.get("state"))) {
                throw failure("the sign-in was refused: " + values.getOrDefault("error_description",
                    values.getOrDefault("error", "the answer does not match the request")), null);
            }
            requestToken("grant_type", "authorization_code", "code", values.get("code"), "redirect_uri", redirectUri,
                "code_verifier", verifier);
        } catch (SocketTimeoutException e) {
            throw failure("no sign-in answer came within " + SIGN_IN_TIMEOUT_MILLIS / 1000 + " seconds", e);
        } catch (IOException | URISyntaxException | GeneralSecurityException e) {
            throw failure(e.toString(), e);
        }
    }

    /**
     * Requests tokens of the public client from the token endpoint and keeps the refresh token given.
     *
     * @param form the grant's form fields, as name, value pairs.
     */
    private void requestToken(String... form) throws ErrorException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("client_id", m_oAuthSettings.m_authClientID));
        for (int i = 0; i + 1 < form.length; i += 2) {
            pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
        }
        HttpPost post = new HttpPost(getTokenEndpoint(null));
        post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        JsonNode answer = requestAccessToken(post);
        if (answer.path("refresh_token").isTextual()) {
            m_refreshToken = answer.path("refresh_token").asText();
        }
    }

    private static String randomString(SecureRandom random, int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return BASE64URL.encodeToString(value);
    }

    /** The redirect's answer: the code and state, or error and error_description. */
    private static final class CodeResponse extends HiveJDBCBrowserServerResponse {
        private final Map<String, String> m_values;

        CodeResponse(String urlEncodedFormData, ILogger log) {
            super(urlEncodedFormData, log);
            m_values = parseUrlEncodedFormData(urlEncodedFormData);
        }

        @Override
        public boolean isSuccessful() {
            return m_values.containsKey("code");
        }
    }
}
