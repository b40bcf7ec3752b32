package com.nortevik.client.jdbc.oauth;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

/**
 * OAuth token pass-through (Auth_Flow 0): hands on the access token the user gave (Auth_AccessToken, or later
 * through setClientInfo); the driver obtains none itself.
 */
public class TokenPassThroughOAuthProvider extends OauthProvider {

    public TokenPassThroughOAuthProvider(HiveJDBCSettings in_settings, ILogger in_logger) {
        super(in_settings, in_logger);
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /** {@inheritDoc} */
    @Override
    public void obtainAccessToken() throws TException {
        LogUtilities.logFunctionEntrance(m_logger);
        if (null == m_oAuthSettings.m_accessToken) {
            throw new TException(getDetailedErrorExceptionMessage(
                failure("no access token is set (Auth_AccessToken)", null)));
        }
        // The current token goes out with this request, so a replaced one has now been sent.
        m_oAuthSettings.m_refreshAccessToken = false;
    }
}
