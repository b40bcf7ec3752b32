package com.nortevik.client.jdbc.common;

/**
 * Class to hold Proxy support fields and constants.
 */
public class ProxySettings {
    //
    // ProxyType enum.
    //
    /** Enum to represent the ProxyTypeEnum name/value list. */
    public static enum ProxyType {
        /**
         * DS_PT_HTTP is the default proxy type.
         */
        DS_PT_HTTP,
        DS_PT_SOCKS;
    }

    //
    // ProxyAuthentication enum.
    //
    /** Enum to represent the ProxyAuthenticationEnum name/value list. */
    public static enum ProxyAuthentication {
        BASIC,
        NONE,
        KERBEROS;
    }

    // Fields for storing the proxy details.
    public ProxyType m_proxyType = ProxyType.DS_PT_HTTP;
    /**
     * Off by default; m_proxyHost stays null and m_proxyPort 0 until they are set.
     */
    public boolean m_useProxy = false;
    public String m_proxyHost;
    public int m_proxyPort;
    public ProxyAuthentication m_proxyAuth = ProxyAuthentication.NONE;
    public String m_proxyUid;
    public String m_proxyPwd;
    public boolean m_disableProxyForCloudFetch = false;
    public boolean m_InvalidPortProxyCloudFetch = false;
}
