package com.nortevik.client.hivecommon.api;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.telemetry.TelemetryManager;
import com.nortevik.client.jdbc.oauth.OauthProvider;
import com.nortevik.client.jdbc42.internal.apache.thrift.TBase;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.THttpClient;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransport;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Session-less Thrift client wrapper that runs the OAuth 2.0 workflow (AuthMech 11): before each request it has
 * the platform's OAuth provider obtain or refresh the access token and sends it as the Bearer authorization of
 * the HTTP transport, and hands it on to the connection's telemetry.
 */
public abstract class HS2OAuthClientWrapper extends HS2ClientWrapper
{
    protected HiveJDBCSettings m_settings;

    protected ILogger m_logger;

    private final OauthProvider m_oauthProvider;

    /** Telemetry of the connection (null when off), which posts with the current access token. */
    private final TelemetryManager m_telemetryManager;

    public HS2OAuthClientWrapper(
        TProtocol protocol,
        ILogger logger,
        HiveJDBCSettings settings,
        TelemetryManager telemetryManager) throws ErrorException
    {
        super(protocol);
        m_logger = logger;
        m_settings = settings;
        m_telemetryManager = telemetryManager;
        LogUtilities.logFunctionEntrance(m_logger);
        m_oauthProvider = createOAuthProvider();
    }

    /**
     * @return the OAuth provider of the configured Auth_Flow.
     */
    protected abstract OauthProvider createOAuthProvider() throws ErrorException;

    @Override
    protected void sendBase(String methodName, TBase<?, ?> args) throws TException
    {
        m_oauthProvider.obtainAccessToken();
        if (null != m_telemetryManager)
        {
            m_telemetryManager.setAuthToken(m_settings.m_oAuthSettings.m_accessToken);
        }
        TTransport transport = getOutputProtocol().getTransport();
        if (transport instanceof THttpClient)
        {
            ((THttpClient) transport).setCustomHeader(
                "Authorization", "Bearer " + m_settings.m_oAuthSettings.m_accessToken);
        }
        super.sendBase(methodName, args);
    }
}
