package com.nortevik.client.hivecommon.api;

import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.hivecommon.BrandingPreferences;
import com.nortevik.client.hivecommon.HttpErrorEmulationSettings;
import com.nortevik.client.hivecommon.HttpRetrySettings;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of the Thrift HTTP transport (TETHttpClient): user agent, custom headers, session tagging, HTTP retry
 * and error emulation, and the testing switches the connection reads.
 */
public class TEHTTPSettings
{
    /** The User-Agent of libthrift's own HTTP client, sent when UseLegacyUserAgent is set. */
    private static final String LEGACY_USER_AGENT = "Java/THttpClient/HC";

    public boolean m_enableSessionTag = BrandingPreferences.defaultThriftSessionTagging;

    public boolean m_enableZeroRowsTesting;

    public int m_emulateZeroRowBlocks;

    /** Whether a redirect answer is thrown as TEHttpSSORedirectException (SAML 2.0 SSO). */
    public boolean m_throwDifferentExceptionOnRedirect;

    /** Whether the transport authenticates with an OAuth Bearer token instead of user and password. */
    public boolean m_isOAuth;

    /** The application's part of the User-Agent (UserAgentEntry), or null. */
    public String m_userAgentEntry;

    public ArrayList<HttpRetrySettings> m_httpRetrySettingsList = new ArrayList<HttpRetrySettings>();

    /** Emulated HTTP errors by request kind, e.g. "Download" (testing). */
    public Map<String, HttpErrorEmulationSettings> m_httpErrorEmulationSettingsMap =
        new HashMap<String, HttpErrorEmulationSettings>();

    private boolean m_useLegacyUserAgent;

    private final Map<String, String> m_customHeaders = new LinkedHashMap<String, String>();

    /**
     * Sends libthrift's legacy User-Agent instead of the driver's.
     */
    public void setLegacyUserAgent()
    {
        m_useLegacyUserAgent = true;
    }

    /**
     * @param entry the application's part of the User-Agent.
     */
    public void setUserAgentEntry(Variant entry)
    {
        String value = entry.getString().trim();
        m_userAgentEntry = value.isEmpty() ? null : value;
    }

    /**
     * @param name a header sent with every request (from a {@code http.header.<name>} setting).
     * @param value its value.
     */
    public void addCustomHeader(String name, String value)
    {
        m_customHeaders.put(name, value);
    }

    /**
     * @return the custom headers, by name.
     */
    public Map<String, String> getCustomHeaders()
    {
        return m_customHeaders;
    }

    /**
     * @return the User-Agent: the driver's name and version, then the application's entry if any.
     */
    public String getUserAgent()
    {
        if (m_useLegacyUserAgent)
        {
            return LEGACY_USER_AGENT;
        }
        String userAgent = HiveJDBCCommonDriver.DRIVER_NAME + "/" + HiveJDBCCommonDriver.DRIVER_MAJOR_VERSION + "."
            + HiveJDBCCommonDriver.DRIVER_MINOR_VERSION + "." + HiveJDBCCommonDriver.DRIVER_HOT_FIX_VERSION + "."
            + HiveJDBCCommonDriver.DRIVER_BUILD_NUMBER;
        return (null == m_userAgentEntry) ? userAgent : userAgent + " " + m_userAgentEntry;
    }
}
