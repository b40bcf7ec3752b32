package com.nortevik.client.jdbc.oauth;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

/**
 * OAuth user-to-machine sign-in (Auth_Flow 2, authorization code): the user would sign in through a web browser
 * that hands the code back to a local listener. This driver opens no browser, so the flow reports that it cannot
 * run; use token pass-through or client credentials instead.
 */
public class AuthorizationCodeOAuthProvider extends OauthProvider {

    public AuthorizationCodeOAuthProvider(HiveJDBCSettings in_settings, ILogger in_logger) {
        super(in_settings, in_logger);
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /** {@inheritDoc} */
    @Override
    public void obtainAccessToken() throws TException {
        LogUtilities.logFunctionEntrance(m_logger);
        throw new TException(getDetailedErrorExceptionMessage(failure(
            "browser sign-in (Auth_Flow=2) needs a web browser, which this driver does not open;"
                + " use Auth_Flow=0 (token pass-through) or Auth_Flow=1 (client credentials)", null)));
    }
}
