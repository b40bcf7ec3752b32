/*
 * Supplies the OAuth provider for a session-less Thrift client wrapper, choosing the provider
 * class from the OAuth auth flow in the connection settings. The constructor only hands its
 * protocol, logger, settings and telemetry manager to the inherited wrapper, and the override
 * reads the inherited m_settings and m_logger to build the provider.
 */
package com.nortevik.client.spark.api;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.HS2OAuthClientWrapper;
import com.nortevik.client.hivecommon.telemetry.TelemetryManager;
import com.nortevik.client.jdbc.exceptions.CommonJDBCMessageKey;
import com.nortevik.client.jdbc.oauth.AuthorizationCodeOAuthProvider;
import com.nortevik.client.jdbc.oauth.AzureManagedIdentityOAuthProvider;
import com.nortevik.client.jdbc.oauth.ClientCredentialOAuthProvider;
import com.nortevik.client.jdbc.oauth.OauthProvider;
import com.nortevik.client.jdbc.oauth.TokenPassThroughOAuthProvider;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;
import com.nortevik.client.spark.oauth.ClientCredential_JWT_OAuthProvider;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Session less thrift client wrapper that manages oauth workflow for spark driver
 */
public class SparkHS2OAuthClientWrapper extends HS2OAuthClientWrapper {

    public SparkHS2OAuthClientWrapper(TProtocol protocol,
                                      final ILogger logger,
                                      final HiveJDBCSettings settings,
                                      final TelemetryManager telemetryManager
    ) throws ErrorException {
        super(protocol, logger, settings, telemetryManager);
    }

    /**
     * Maps each supported flow to exactly one provider, all built from the same settings and
     * logger.
     */
    @Override
    protected OauthProvider createOAuthProvider() throws ErrorException {
        OauthProvider oauthProvider;
        switch(m_settings.m_oAuthSettings.m_authFlow) {
            case TOKEN_PASSTHROUGH:
                oauthProvider = new TokenPassThroughOAuthProvider(m_settings, m_logger);
                break;
            case CLIENT_CREDENTIALS:
                // Client credentials has two variants: the JWT assertion flag selects the Spark
                // JWT provider, otherwise the common client-credential provider is used.
                if (m_settings.m_oAuthSettings.m_OAuthUseJWTAssertion) {
                    oauthProvider = new ClientCredential_JWT_OAuthProvider(m_settings, m_logger);
                } else {
                    oauthProvider = new ClientCredentialOAuthProvider(m_settings, m_logger);
                }
                break;
            case BROWSER:
                oauthProvider = new AuthorizationCodeOAuthProvider(m_settings, m_logger);
                break;
            case AZURE_Managed_Identity:
                oauthProvider = new AzureManagedIdentityOAuthProvider(m_settings, m_logger);
                break;
            default:
                // Any other flow fails with SQL state 08006 and code 105, and the message names
                // the rejected flow.
                throw new ErrorException("08006", 105,
                        CommonJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(),
                        new String[]{String.format("Auth_Flow %s is not valid,", m_settings.m_oAuthSettings.m_authFlow)});
        }
        // Never null, because every case either assigns a provider or throws.
        return oauthProvider;
    }
}
