package com.nortevik.client.jdbc.core;

import com.nortevik.client.dsi.core.utilities.ConnSettingRequestMap;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.jdbc.common.CustomNetworkHooksSettings;
import com.nortevik.client.jdbc.common.OAuthFlow;
import com.nortevik.client.jdbc.common.OAuthSettings;
import com.nortevik.client.jdbc.common.ProxySettings;
import com.nortevik.client.jdbc.common.SSLSettings;
import com.nortevik.client.jdbc.exceptions.CommonJDBCMessageKey;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Readers of the connection settings shared by the DSI connections: proxy, SSL, OAuth and custom network hooks.
 * An invalid value keeps the default and, where a warning listener is given, posts a CONN_BAD_PROPERTY warning.
 */
public final class DSConnectionUtils
{
    private DSConnectionUtils()
    {
    }

    /**
     * Reads UseProxy, ProxyType (0 HTTP, 1 SOCKS), ProxyHost, ProxyPort, ProxyAuth (0 none, 1 basic, 2 Kerberos),
     * ProxyUid and ProxyPwd.
     *
     * @param requestMap the connection settings.
     * @param settings the proxy settings to fill.
     */
    public static void readProxySettings(ConnSettingRequestMap requestMap, ProxySettings settings)
    {
        settings.m_useProxy = 1 == readInt(requestMap, "UseProxy", 0, "0 or 1", null);
        settings.m_proxyType = (1 == readInt(requestMap, "ProxyType", 0, "0 or 1", null))
            ? ProxySettings.ProxyType.DS_PT_SOCKS : ProxySettings.ProxyType.DS_PT_HTTP;
        settings.m_proxyHost = readString(requestMap, "ProxyHost", settings.m_proxyHost);
        settings.m_proxyPort = readInt(requestMap, "ProxyPort", settings.m_proxyPort, "a port number", null);
        int auth = readInt(requestMap, "ProxyAuth", 0, "0, 1 or 2", null);
        settings.m_proxyAuth = (1 == auth) ? ProxySettings.ProxyAuthentication.BASIC
            : (2 == auth) ? ProxySettings.ProxyAuthentication.KERBEROS : ProxySettings.ProxyAuthentication.NONE;
        settings.m_proxyUid = readString(requestMap, "ProxyUid", settings.m_proxyUid);
        settings.m_proxyPwd = readString(requestMap, "ProxyPwd", settings.m_proxyPwd);
    }

    /**
     * Reads the SSL settings of an endpoint: {@code <prefix>ssl}, AllowSelfSignedCerts, CAIssuedCertNamesMismatch,
     * AllowAllHostNames and the key store and trust store (path, Pwd, Type, Provider), all with the given prefix.
     *
     * @param requestMap the connection settings.
     * @param defaults settings the endpoint inherits before its own keys are read, or null.
     * @param settings the SSL settings to fill.
     * @param forceSSL true if SSL is on whatever the settings say.
     * @param prefix the key prefix, e.g. "" for the server, "AOSS_" or "OAuth_".
     * @param warningListener the listener for invalid values, or null.
     */
    public static void readSSLSettings(
        ConnSettingRequestMap requestMap,
        SSLSettings defaults,
        SSLSettings settings,
        boolean forceSSL,
        String prefix,
        IWarningListener warningListener)
    {
        if (null != defaults)
        {
            copy(defaults, settings);
        }
        settings.m_enableSSL = forceSSL || readBoolean(requestMap, prefix + "ssl", settings.m_enableSSL, warningListener);
        settings.m_allowSelfSigned =
            readBoolean(requestMap, prefix + "AllowSelfSignedCerts", settings.m_allowSelfSigned, warningListener);
        settings.m_certNamesMismatch =
            readBoolean(requestMap, prefix + "CAIssuedCertNamesMismatch", settings.m_certNamesMismatch, warningListener)
            || readBoolean(requestMap, prefix + "AllowAllHostNames", false, warningListener);
        settings.m_keyStore = readString(requestMap, prefix + "SSLKeyStore", settings.m_keyStore);
        settings.m_keyStorePwd = readString(requestMap, prefix + "SSLKeyStorePwd", settings.m_keyStorePwd);
        settings.m_keyStoreType = readString(requestMap, prefix + "SSLKeyStoreType", settings.m_keyStoreType);
        settings.m_keyStoreProvider = readString(requestMap, prefix + "SSLKeyStoreProvider", settings.m_keyStoreProvider);
        settings.m_trustStore = readString(requestMap, prefix + "SSLTrustStore", settings.m_trustStore);
        settings.m_trustStorePwd = readString(requestMap, prefix + "SSLTrustStorePwd", settings.m_trustStorePwd);
        settings.m_trustStoreType = readString(requestMap, prefix + "SSLTrustStoreType", settings.m_trustStoreType);
        settings.m_trustStoreProvider =
            readString(requestMap, prefix + "SSLTrustStoreProvider", settings.m_trustStoreProvider);
    }

    /**
     * Reads the OAuth settings: Auth_Flow (0 token pass-through, 1 client credentials, 2 browser, 3 Azure managed
     * identity), Auth_AccessToken, Auth_Client_ID, Auth_Client_Secret, Auth_Scope, AuthorizationUrl,
     * OAuth2TokenEndpoint, OAuth2AuthorizationEndPoint, OAuth2RedirectUrlPort, UseJWTAssertion, Auth_JWT_Key_File,
     * Auth_JWT_Key_Passphrase, Auth_KID, Auth_JWT_Alg, and the SSL settings of the token endpoint.
     *
     * @param requestMap the connection settings.
     * @param settings the OAuth settings to fill.
     * @param serverSSLSettings the server's SSL settings when the token endpoint uses them, or null to read the
     *            "OAuth_" SSL keys.
     * @param warningListener the listener for invalid values, or null.
     * @throws ErrorException if Auth_Flow names no flow.
     */
    public static void readOAuthProperties(
        ConnSettingRequestMap requestMap,
        OAuthSettings settings,
        SSLSettings serverSSLSettings,
        IWarningListener warningListener) throws ErrorException
    {
        if (null != requestMap.getProperty("Auth_Flow"))
        {
            int flow = readInt(requestMap, "Auth_Flow", -1, "0, 1, 2 or 3", null);
            if (flow < 0 || OAuthFlow.values().length <= flow)
            {
                throw DSDriver.s_CommonMessages.createGeneralException(CommonJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(),
                    "Auth_Flow " + requestMap.getProperty("Auth_Flow").getString() + " is not valid; expected 0, 1, 2 or 3");
            }
            settings.m_authFlow = OAuthFlow.values()[flow];
        }
        settings.m_accessToken = readString(requestMap, "Auth_AccessToken", settings.m_accessToken);
        settings.m_authClientID = readString(requestMap, "Auth_Client_ID", settings.m_authClientID);
        settings.m_authClientSecret = readString(requestMap, "Auth_Client_Secret", settings.m_authClientSecret);
        settings.m_authScope = readString(requestMap, "Auth_Scope", settings.m_authScope);
        settings.m_authorizationUrl = readString(requestMap, "AuthorizationUrl", settings.m_authorizationUrl);
        settings.m_Oauth2TokenEndpoint = readString(requestMap, "OAuth2TokenEndpoint", settings.m_Oauth2TokenEndpoint);
        settings.m_Oauth2AuthorizationEndpoint =
            readString(requestMap, "OAuth2AuthorizationEndPoint", settings.m_Oauth2AuthorizationEndpoint);
        settings.m_Oauth2RedirectUrlPort =
            readInt(requestMap, "OAuth2RedirectUrlPort", settings.m_Oauth2RedirectUrlPort, "a port number", warningListener);
        settings.m_OAuthUseJWTAssertion =
            readBoolean(requestMap, "UseJWTAssertion", settings.m_OAuthUseJWTAssertion, warningListener);
        settings.m_OAuth2KeyFilePath = readString(requestMap, "Auth_JWT_Key_File", settings.m_OAuth2KeyFilePath);
        settings.m_OAuth2KeyPassphrase =
            readString(requestMap, "Auth_JWT_Key_Passphrase", settings.m_OAuth2KeyPassphrase);
        settings.m_OAuth2KeyID = readString(requestMap, "Auth_KID", settings.m_OAuth2KeyID);
        settings.m_OAuthJWTAssertionAlgorithm =
            readString(requestMap, "Auth_JWT_Alg", settings.m_OAuthJWTAssertionAlgorithm);
        if (null == settings.m_tokenEndpointSSLSettings)
        {
            settings.m_tokenEndpointSSLSettings = new SSLSettings();
        }
        if (null != serverSSLSettings)
        {
            copy(serverSSLSettings, settings.m_tokenEndpointSSLSettings);
        }
        else
        {
            readSSLSettings(requestMap, null, settings.m_tokenEndpointSSLSettings, false, "OAuth_", warningListener);
        }
    }

    /**
     * Reads SocketFactory, SocketFactoryArg, DnsResolver and DnsResolverArg.
     *
     * @param requestMap the connection settings.
     * @param settings the settings to fill.
     */
    public static void readCustomNetworkHooksProperties(
        ConnSettingRequestMap requestMap,
        CustomNetworkHooksSettings settings)
    {
        settings.m_socketFactory = readString(requestMap, "SocketFactory", settings.m_socketFactory);
        settings.m_socketFactoryArg = readString(requestMap, "SocketFactoryArg", settings.m_socketFactoryArg);
        settings.m_dnsResolver = readString(requestMap, "DnsResolver", settings.m_dnsResolver);
        settings.m_dnsResolverArg = readString(requestMap, "DnsResolverArg", settings.m_dnsResolverArg);
    }

    private static void copy(SSLSettings from, SSLSettings to)
    {
        to.m_enableSSL = from.m_enableSSL;
        to.m_allowSelfSigned = from.m_allowSelfSigned;
        to.m_certNamesMismatch = from.m_certNamesMismatch;
        to.m_keyStore = from.m_keyStore;
        to.m_keyStorePwd = from.m_keyStorePwd;
        to.m_keyStoreType = from.m_keyStoreType;
        to.m_keyStoreProvider = from.m_keyStoreProvider;
        to.m_trustStore = from.m_trustStore;
        to.m_trustStorePwd = from.m_trustStorePwd;
        to.m_trustStoreType = from.m_trustStoreType;
        to.m_trustStoreProvider = from.m_trustStoreProvider;
    }

    private static String readString(ConnSettingRequestMap requestMap, String key, String defaultValue)
    {
        Variant value = requestMap.getProperty(key);
        return (null == value) ? defaultValue : value.getString();
    }

    private static boolean readBoolean(
        ConnSettingRequestMap requestMap,
        String key,
        boolean defaultValue,
        IWarningListener warningListener)
    {
        int defaultInt = defaultValue ? 1 : 0;
        int value = readInt(requestMap, key, defaultInt, "0 or 1", warningListener);
        if (0 != value && 1 != value)
        {
            warn(warningListener, key, String.valueOf(value), "0 or 1");
            return defaultValue;
        }
        return 1 == value;
    }

    private static int readInt(
        ConnSettingRequestMap requestMap,
        String key,
        int defaultValue,
        String expected,
        IWarningListener warningListener)
    {
        Variant value = requestMap.getProperty(key);
        if (null == value)
        {
            return defaultValue;
        }
        try
        {
            return value.getInt();
        }
        catch (Exception e)
        {
            warn(warningListener, key, value.getString(), expected);
            return defaultValue;
        }
    }

    private static void warn(IWarningListener warningListener, String key, String value, String expected)
    {
        if (null != warningListener)
        {
            warningListener.postWarning(new Warning(
                WarningCode.GENERAL_WARNING,
                105,
                CommonJDBCMessageKey.CONN_BAD_PROPERTY.name(),
                new String[] { key, value, expected }));
        }
    }
}
