package com.nortevik.client.jdbc.common;

/**
 * SSL settings of one endpoint (the server, the AOSS status endpoints, the OAuth token endpoint), read by
 * DSConnectionUtils.readSSLSettings and turned into socket factories by {@link CommonUtils}.
 */
public class SSLSettings {
    /** Whether SSL is used (key "ssl"). */
    public boolean m_enableSSL = false;

    /** Whether self-signed server certificates are accepted (key "AllowSelfSignedCerts"). */
    public boolean m_allowSelfSigned = false;

    /** Whether a certificate whose names do not match the host is accepted ("CAIssuedCertNamesMismatch", "AllowAllHostNames"). */
    public boolean m_certNamesMismatch = false;

    // Key store holding the client certificate: path, password, type, provider.
    public String m_keyStore;
    public String m_keyStorePwd;
    public String m_keyStoreType;
    public String m_keyStoreProvider;

    // Trust store holding the trusted certificates: path, password, type, provider.
    public String m_trustStore;
    public String m_trustStorePwd;
    public String m_trustStoreType;
    public String m_trustStoreProvider;
}
