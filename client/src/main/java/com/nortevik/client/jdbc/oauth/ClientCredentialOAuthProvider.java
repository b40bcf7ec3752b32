/*
 * Obtains an access token with the OAuth client credentials grant by building a URL-encoded form
 * POST to the token endpoint and passing it to the inherited requestAccessToken, which stores the
 * token and its renewal time. The client proves its identity either with an assertion placed in
 * the form or with its id and secret in an HTTP Basic header.
 */
package com.nortevik.client.jdbc.oauth;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.jdbc42.internal.apache.http.HttpHeaders;
import com.nortevik.client.jdbc42.internal.apache.http.NameValuePair;
import com.nortevik.client.jdbc42.internal.apache.http.client.entity.UrlEncodedFormEntity;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpPost;
import com.nortevik.client.jdbc42.internal.apache.http.message.BasicNameValuePair;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * OAuth machine-to-machine sign-in (Auth_Flow 1): requests the access token with the client credentials grant
 * from the token endpoint, the client authenticating with its secret (HTTP Basic) or, when a subclass has set
 * {@code m_OAuthClientAssertion}, with that signed JWT; keeps the token until it expires.
 */
public class ClientCredentialOAuthProvider extends OauthProvider {

    public ClientCredentialOAuthProvider(HiveJDBCSettings in_settings, ILogger in_logger) {
        super(in_settings, in_logger);
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /** {@inheritDoc} */
    @Override
    public void obtainAccessToken() throws TException {
        LogUtilities.logFunctionEntrance(m_logger);
        // A token still inside nine tenths of its lifetime is reused, so no HTTP request is sent.
        if (hasValidDatabricksToken()) {
            return;
        }
        try {
            // With no default URL, getTokenEndpoint throws when neither AuthorizationUrl nor
            // OAuth2TokenEndpoint is set, and the catch below turns that into a TException.
            HttpPost post = new HttpPost(getTokenEndpoint(null));
            List<NameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("grant_type", "client_credentials"));
            // An unset scope is left out of the form rather than sent empty.
            if (null != m_oAuthSettings.m_authScope) {
                form.add(new BasicNameValuePair("scope", m_oAuthSettings.m_authScope));
            }
            // With an assertion, the client id travels in the form and no Authorization header is
            // set.
            if (null != m_oAuthSettings.m_OAuthClientAssertion) {
                form.add(new BasicNameValuePair("client_id", m_oAuthSettings.m_authClientID));
                form.add(new BasicNameValuePair("client_assertion_type",
                    "urn:ietf:params:oauth:client-assertion-type:jwt-bearer"));
                form.add(new BasicNameValuePair("client_assertion", m_oAuthSettings.m_OAuthClientAssertion));
            } else {
                // A null secret becomes empty, so client id "app" without a secret encodes "app:"
                // as "YXBwOg==".
                String credentials = m_oAuthSettings.m_authClientID + ":"
                    + (null == m_oAuthSettings.m_authClientSecret ? "" : m_oAuthSettings.m_authClientSecret);
                post.setHeader(HttpHeaders.AUTHORIZATION,
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
            requestAccessToken(post);
        } catch (ErrorException e) {
            // The message is loaded from the driver's message source, and the ErrorException is
            // kept as the cause.
            throw new TException(getDetailedErrorExceptionMessage(e), e);
        }
    }
}
