/*
 * Thrift HTTP client for SSO SAML connections that changes how one kind of error response is
 * reported. When the inherited settings ask for it, a 302 temporary redirect becomes a
 * TEHttpSSORedirectException carrying the response, the Thrift header error and the client
 * identifier header name. Every other error response goes to the parent class unchanged.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.hivecommon.exceptions.TEHttpSSORedirectException;
import com.nortevik.client.jdbc42.internal.apache.http.HttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.HttpStatus;
import com.nortevik.client.jdbc42.internal.apache.http.client.CookieStore;
import com.nortevik.client.jdbc42.internal.apache.http.client.HttpClient;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;
import com.nortevik.client.support.ILogger;

public class SSOSAMLTHttpClient extends TETHttpClient {

    public static final String SSO_CLIENT_IDENTIFIER = "X-Hive-Client-Identifier";
    public static final String SSO_DEV_CLIENT_IDENTIFIER = "X-Client-Identifier";

    private SSOSAMLSettings m_ssoSettings;

    public SSOSAMLTHttpClient(String url, HttpClient httpClient, TEHTTPSettings tehttpSettings,
            SSOSAMLSettings ssoSettings, CookieStore cookieStore, ILogger logger) throws TTransportException {
        super(url, httpClient, tehttpSettings, cookieStore, logger);
        m_ssoSettings = ssoSettings;
    }

    /**
     * The testing flag picks the header name: with m_ssoTestingUseDevHeaders true it returns
     * X-Client-Identifier, otherwise X-Hive-Client-Identifier.
     */
    public static String getClientIdentifierHeaderKey(SSOSAMLSettings ssoSettings) {
        return ssoSettings.m_ssoTestingUseDevHeaders ? SSO_DEV_CLIENT_IDENTIFIER : SSO_CLIENT_IDENTIFIER;
    }
    
    @Override
    protected void handleErrorResponse(HttpResponse httpResponse) throws TTransportException {
        final int Status_Code = httpResponse.getStatusLine().getStatusCode();

        // Both conditions must hold. A 302 without the flag, or any other status with the flag
        // set, falls through to the parent handling.
        if (m_settings.m_throwDifferentExceptionOnRedirect
                && HttpStatus.SC_MOVED_TEMPORARILY == Status_Code) {
            throw new TEHttpSSORedirectException(httpResponse, extractThriftHeaderError(httpResponse),
                    SSOSAMLTHttpClient.getClientIdentifierHeaderKey(m_ssoSettings));
        } else {
            // Let super class handle rest.
            super.handleErrorResponse(httpResponse);
        }
    }

}
