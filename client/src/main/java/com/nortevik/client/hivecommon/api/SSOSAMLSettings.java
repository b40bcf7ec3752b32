package com.nortevik.client.hivecommon.api;

/**
 * SAML single sign-on settings, read only when AuthMech is SAML_2_0. The fields are public and are
 * filled in place by the connection setting readers.
 */
public class SSOSAMLSettings {
    public enum SSO_SAML_AUTH_FLOW {
        BROWSER, TOKEN
    }
    
    public static final SSO_SAML_AUTH_FLOW SSO_DEFAULT_AUTH_FLOW = SSO_SAML_AUTH_FLOW.BROWSER;
    public static final int SSO_BROWSER_DEFAULT_PORT = 0;
    public static final int SSO_DEFAULT_MAX_CONSECUTIVE_AUTH_TRIES = 3;
    /**
     * Two minutes; m_ssoBrowserTimeout stores it in milliseconds, 2 * 60 * 1000 = 120000.
     */
    public static final int SSO_BROWSER_DEFAULT_TIMEOUT_SECS = 2 * 60;
    
    /**
     * BROWSER unless the settings choose TOKEN; the TOKEN flow sends m_ssoToken.
     */
    public SSO_SAML_AUTH_FLOW m_authFlow = SSO_DEFAULT_AUTH_FLOW;
    
    /** Timeout, in milliseconds, to limit waiting for browser authentication. */
    public int m_ssoBrowserTimeout = SSO_BROWSER_DEFAULT_TIMEOUT_SECS * 1000;
    
    /**
     * Controls whether the browser timeout takes precedence over the socket
     * timeout. Defaults to false.
     */
    public boolean m_ssoBrowserTimeoutPrecedence = false;

    /**
     * Local port on which to listen for the authentication token. Defaults to 0.
     */
    public int m_ssoLocalPort = SSO_BROWSER_DEFAULT_PORT;

    /**
     * Setting to indicate whether to log SAML related sensitive information.
     * Defaults to false.
     */
    public boolean m_ssoLogSensitiveInfoForDebug = false;

    /**
     * Limits the number of consecutive authentication attempts. Defaults to 3.
     */
    public int m_ssoMaxConsecutiveAuthTries = SSO_DEFAULT_MAX_CONSECUTIVE_AUTH_TRIES;
    
    /** Testing only: allow non-SSL connection. */
    public boolean m_ssoTestingAllowNonSSL = false;
    
    /**
     * Testing only: use dev header.
     */
    public boolean m_ssoTestingUseDevHeaders = false;

    /**
     * Whether to repeat login attempts for requests that may not be safe to
     * perform twice.
     */
    public boolean m_ssoReauthUnsafeApiCalls = false;

    /** The SSO token the token flow sends (Auth_AccessToken). */
    public String m_ssoToken;

}
