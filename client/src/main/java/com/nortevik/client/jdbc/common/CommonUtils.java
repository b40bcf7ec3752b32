package com.nortevik.client.jdbc.common;

import com.nortevik.client.jdbc.exceptions.CommonJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpUriRequest;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ssl.DefaultHostnameVerifier;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ssl.NoopHostnameVerifier;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ssl.SSLConnectionSocketFactory;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ssl.SSLSocketFactory;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ssl.TrustSelfSignedStrategy;
import com.nortevik.client.jdbc42.internal.apache.http.ssl.SSLContextBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.ssl.SSLContexts;
import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Helpers shared by the HTTP clients of the driver: SSL socket factories built from {@link SSLSettings} and the
 * proxy bypass check.
 */
public final class CommonUtils {

    /**
     * Holds only static helpers; no instances.
     */
    private CommonUtils() {
    }

    /**
     * Builds the SSL socket factory of an endpoint.
     *
     * @param host the endpoint host (the factory checks it against the certificate when it connects).
     * @param settings the SSL settings of the endpoint.
     * @return the socket factory.
     * @throws ErrorException if a key store or trust store cannot be loaded.
     */
    @SuppressWarnings("deprecation")
    public static SSLSocketFactory getSocketFactory(String host, SSLSettings settings) throws ErrorException {
        // host is not read here; the verifier checks the peer's name when connecting. With
        // m_certNamesMismatch set, the verifier accepts any name in the certificate.
        return new SSLSocketFactory(createSSLContext(settings), skipHostnameCheck(settings)
            ? SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER : SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    /**
     * Builds the SSL connection socket factory of an endpoint.
     *
     * @param host the endpoint host (the factory checks it against the certificate when it connects).
     * @param settings the SSL settings of the endpoint.
     * @return the socket factory.
     * @throws ErrorException if a key store or trust store cannot be loaded.
     */
    public static SSLConnectionSocketFactory getSSLConnectionSocketFactory(String host, SSLSettings settings)
        throws ErrorException {
        // The same verifier choice as getSocketFactory, for the newer factory type.
        return new SSLConnectionSocketFactory(createSSLContext(settings), skipHostnameCheck(settings)
            ? NoopHostnameVerifier.INSTANCE : new DefaultHostnameVerifier());
    }

    /**
     * @param proxySettings the proxy settings.
     * @param request a request.
     * @return true if the request's host is reached without the proxy.
     */
    public static boolean isHostInProxyBypassList(ProxySettings proxySettings, HttpUriRequest request) {
        // A URI without a host gives null, and that answers false.
        return isHostInProxyBypassList(proxySettings, request.getURI().getHost());
    }

    /**
     * Checks the host against the JVM's proxy bypass list, the system property {@code http.nonProxyHosts}
     * (patterns separated by '|', '*' as a wildcard).
     *
     * @param proxySettings the proxy settings.
     * @param host a host name.
     * @return true if the host is reached without the proxy.
     */
    public static boolean isHostInProxyBypassList(ProxySettings proxySettings, String host) {
        // The property is read on every call, so changes to it apply to later requests.
        // proxySettings is not read.
        String bypassList = System.getProperty("http.nonProxyHosts");
        if (null == host || null == bypassList) {
            return false;
        }
        for (String pattern : bypassList.split("\\|")) {
            // Pattern.quote wraps the text in \Q...\E, and each "*" becomes \E.*\Q, which ends the
            // literal, adds .* and opens a new literal. Example: "*.internal" matches
            // "db.internal".
            String regex = Pattern.quote(pattern.trim()).replace("*", "\\E.*\\Q");
            // Empty pieces, as in "a||b" or a trailing '|', are skipped. A pattern must match the
            // whole host, ignoring case.
            if (!pattern.trim().isEmpty() && host.matches("(?i)" + regex)) {
                return true;
            }
        }
        return false;
    }

    private static boolean skipHostnameCheck(SSLSettings settings) {
        return settings.m_certNamesMismatch;
    }

    private static SSLContext createSSLContext(SSLSettings settings) throws ErrorException {
        try {
            // With no trust store path the store is null, and the builder falls back to the JVM's
            // default trust. With m_allowSelfSigned, a chain of a single certificate is accepted
            // without the trust store.
            SSLContextBuilder builder = SSLContexts.custom().loadTrustMaterial(
                loadKeyStore(settings.m_trustStore, settings.m_trustStorePwd, settings.m_trustStoreType,
                    settings.m_trustStoreProvider),
                settings.m_allowSelfSigned ? new TrustSelfSignedStrategy() : null);
            KeyStore keyStore = loadKeyStore(settings.m_keyStore, settings.m_keyStorePwd, settings.m_keyStoreType,
                settings.m_keyStoreProvider);
            if (null != keyStore) {
                // The key entries are read with the key store's own password, so each key must use
                // that password.
                builder.loadKeyMaterial(keyStore, toChars(settings.m_keyStorePwd));
            }
            return builder.build();
        } catch (Exception e) {
            // Any failure, such as a missing file, a wrong password or an unknown type or
            // provider, becomes an ErrorException with the original as the cause.
            throw new ErrorException(DiagState.DIAG_GENERAL_ERROR, 105, CommonJDBCMessageKey.CONN_GENERAL_ERR.name(),
                new String[] { String.valueOf(e) }, e);
        }
    }

    private static KeyStore loadKeyStore(String path, String password, String type, String provider)
        throws Exception {
        // A null or empty path means no store; the caller then skips the key material or uses the
        // default trust.
        if (null == path || path.isEmpty()) {
            return null;
        }
        String storeType = (null == type || type.isEmpty()) ? KeyStore.getDefaultType() : type;
        KeyStore store = (null == provider || provider.isEmpty())
            ? KeyStore.getInstance(storeType) : KeyStore.getInstance(storeType, provider);
        // The stream is closed even when load fails.
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, toChars(password));
        }
        return store;
    }

    private static char[] toChars(String password) {
        // A null password loads the store without an integrity check.
        return (null == password) ? null : password.toCharArray();
    }
}
