package com.nortevik.client.hivecommon.api;

import com.nortevik.client.dsi.core.interfaces.IDriver;
import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.hivecommon.exceptions.TEHttpSSORedirectException;
import com.nortevik.client.jdbc42.internal.apache.thrift.TBase;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.THttpClient;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

/**
 * Session-less Thrift client wrapper that runs SAML 2.0 SSO sign-in (AuthMech 12) over {@link SSOSAMLTHttpClient}.
 * With the token flow it sends the token given as the Bearer authorization. With the browser flow, while it holds
 * no token, it listens on SSOLocalPort and names that port in the request; when the server answers with the
 * redirect to its sign-in page ({@link TEHttpSSORedirectException}), it shows that address to the user, waits at
 * most SSOBrowserTimeout for the answer on the listener ({@link HiveJDBCSSOSAMLBrowserServerResponse}) and sends
 * the request again with the token, up to SSOMaxConsecutiveAuthTries sign-ins in a row.
 */
public class HS2SSOSAMLClientWrapper extends HS2ClientWrapper
{
    /** Header naming the port of the driver's listener, to which the sign-in page sends its answer. */
    private static final String RESPONSE_PORT_HEADER = "X-Hive-Token-Response-Port";

    private final SSOSAMLSettings m_ssoSettings;

    private final ILogger m_logger;

    /** The SSO token sent with each request, null until the browser sign-in gave one. */
    private String m_token;

    public HS2SSOSAMLClientWrapper(TProtocol protocol, HiveJDBCSettings settings, ILogger logger)
    {
        super(protocol);
        m_ssoSettings = settings.m_ssoSamlSettings;
        m_logger = logger;
        LogUtilities.logFunctionEntrance(m_logger);
        if (null != m_ssoSettings.m_ssoToken)
        {
            useToken(m_ssoSettings.m_ssoToken, null);
        }
    }

    @Override
    protected void sendBase(String methodName, TBase<?, ?> args) throws TException
    {
        boolean browser = SSOSAMLSettings.SSO_SAML_AUTH_FLOW.BROWSER == m_ssoSettings.m_authFlow;
        String failure = null;
        for (int tries = 0; ; )
        {
            ServerSocket listener = null;
            try
            {
                if (browser && null == m_token)
                {
                    listener = HiveJDBCBrowserServerResponse.openListener(m_ssoSettings.m_ssoLocalPort);
                    transport().setCustomHeader(RESPONSE_PORT_HEADER, String.valueOf(listener.getLocalPort()));
                }
                super.sendBase(methodName, args);
                return;
            }
            catch (TEHttpSSORedirectException e)
            {
                if (null == listener)
                {
                    if (!browser)
                    {
                        throw e;
                    }
                    // The server refused the token: sign in again.
                    m_token = null;
                    continue;
                }
                if (tries++ == m_ssoSettings.m_ssoMaxConsecutiveAuthTries)
                {
                    throw failure(HiveJDBCMessageKey.SSO_AUTHENTICATION_ERR, failure);
                }
                failure = signIn(listener, e);
            }
            catch (IOException e)
            {
                throw new TTransportException(e);
            }
            finally
            {
                if (null != listener)
                {
                    try
                    {
                        listener.close();
                    }
                    catch (IOException e)
                    {
                        LogUtilities.logDebug(e, m_logger);
                    }
                }
            }
        }
    }

    /**
     * Shows the sign-in address of the redirect and waits for the answer on the listener; keeps its token if it
     * succeeded.
     *
     * @return the answer's message.
     */
    private String signIn(ServerSocket listener, TEHttpSSORedirectException redirect) throws TException
    {
        LogUtilities.logFunctionEntrance(m_logger, redirect.m_redirectUrl);
        HiveJDBCBrowserServerResponse.showSignInAddress(redirect.m_redirectUrl, m_logger);
        HiveJDBCSSOSAMLBrowserServerResponse answer;
        try
        {
            answer = new HiveJDBCSSOSAMLBrowserServerResponse(
                HiveJDBCBrowserServerResponse.receive(listener, m_ssoSettings.m_ssoBrowserTimeout), m_logger);
        }
        catch (SocketTimeoutException e)
        {
            throw failure(HiveJDBCMessageKey.SSO_BROWSER_TIMEOUT_ERR,
                String.valueOf(listener.getLocalPort()), String.valueOf(m_ssoSettings.m_ssoBrowserTimeout / 1000));
        }
        catch (IOException e)
        {
            throw new TTransportException(e);
        }
        if (answer.isSuccessful() && null != answer.getToken())
        {
            useToken(answer.getToken(), redirect);
        }
        return answer.getMsg();
    }

    private THttpClient transport()
    {
        return (THttpClient) getOutputProtocol().getTransport();
    }

    /**
     * Sends the token as the Bearer authorization from now on, with the client identifier the server assigned.
     */
    private void useToken(String token, TEHttpSSORedirectException redirect)
    {
        m_token = token;
        LogUtilities.logDebug("SSO token: " + (m_ssoSettings.m_ssoLogSensitiveInfoForDebug ? token : "****"), m_logger);
        transport().setCustomHeader("Authorization", "Bearer " + token);
        if (null != redirect && null != redirect.m_clientIdentifier)
        {
            transport().setCustomHeader(
                SSOSAMLTHttpClient.getClientIdentifierHeaderKey(m_ssoSettings), redirect.m_clientIdentifier);
        }
    }

    /**
     * @return the error with its message loaded, as a TException for the caller of the Thrift call.
     */
    private static TException failure(HiveJDBCMessageKey key, String... params)
    {
        ErrorException e = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(key.name(), params);
        IDriver driver = DSIDriverSingleton.getInstance();
        if (null != driver)
        {
            e.loadMessage(driver.getMessageSource(), driver.getLocale());
        }
        return new TTransportException(e.getMessage(), e);
    }
}
