package com.nortevik.client.jdbc.rpc;

import com.nortevik.client.jdbc.common.ProxySettings;
import com.nortevik.client.jdbc42.internal.apache.http.HttpHost;
import com.nortevik.client.jdbc42.internal.apache.http.auth.AuthScope;
import com.nortevik.client.jdbc42.internal.apache.http.auth.Credentials;
import com.nortevik.client.jdbc42.internal.apache.http.auth.KerberosCredentials;
import com.nortevik.client.jdbc42.internal.apache.http.auth.UsernamePasswordCredentials;
import com.nortevik.client.jdbc42.internal.apache.http.client.protocol.HttpClientContext;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.BasicCredentialsProvider;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.protocol.HttpContext;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

/**
 * Applies the connection's HTTP proxy settings to the HTTP clients the driver builds (Thrift over HTTP, telemetry).
 */
public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    /**
     * Sends the client's requests through the HTTP proxy, with the proxy's user and password when ProxyAuth is
     * basic. A SOCKS proxy is not applied.
     *
     * @param builder the builder of the HTTP client.
     * @param proxySettings the proxy settings.
     * @param logger the connection logger.
     */
    public static void setProxySettings(HttpClientBuilder builder, ProxySettings proxySettings, ILogger logger) {
        LogUtilities.logFunctionEntrance(logger, proxySettings.m_proxyHost, proxySettings.m_proxyPort);
        if (ProxySettings.ProxyType.DS_PT_HTTP != proxySettings.m_proxyType) {
            return;
        }
        builder.setProxy(new HttpHost(proxySettings.m_proxyHost, proxySettings.m_proxyPort));
        if (ProxySettings.ProxyAuthentication.BASIC == proxySettings.m_proxyAuth) {
            builder.setDefaultCredentialsProvider(credentials(proxySettings,
                new UsernamePasswordCredentials(proxySettings.m_proxyUid, proxySettings.m_proxyPwd)));
        }
    }

    /**
     * The context of a request through a proxy that authenticates with Kerberos (ProxyAuth 2): SPNEGO with the
     * user's default Kerberos credentials.
     *
     * @param proxySettings the proxy settings.
     * @param logger the connection logger.
     * @return the context to execute the request with.
     */
    public static HttpContext getProxyContext(ProxySettings proxySettings, ILogger logger) {
        LogUtilities.logFunctionEntrance(logger, proxySettings.m_proxyHost, proxySettings.m_proxyPort);
        HttpClientContext context = HttpClientContext.create();
        context.setCredentialsProvider(credentials(proxySettings, new KerberosCredentials(null)));
        return context;
    }

    private static BasicCredentialsProvider credentials(ProxySettings proxySettings, Credentials credentials) {
        BasicCredentialsProvider provider = new BasicCredentialsProvider();
        provider.setCredentials(new AuthScope(proxySettings.m_proxyHost, proxySettings.m_proxyPort), credentials);
        return provider;
    }
}
