package com.nortevik.client.jdbc.oauth;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpGet;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * OAuth with an Azure managed identity (Auth_Flow 3): GETs the access token of the identity from the token
 * endpoint of the Azure instance metadata service (or the AuthorizationUrl / OAuth2TokenEndpoint set), for the
 * resource Auth_Scope (by default Azure Databricks) and the user-assigned identity Auth_Client_ID if set; keeps the
 * token until it expires.
 */
public class AzureManagedIdentityOAuthProvider extends OauthProvider {
    /** Token endpoint of the Azure instance metadata service. */
    private static final String IMDS_TOKEN_URL = "http://169.254.169.254/metadata/identity/oauth2/token";

    /** Application id of Azure Databricks, the default resource. */
    private static final String AZURE_DATABRICKS_RESOURCE = "2ff814a6-3304-4ab8-85cb-cd0e6f879c1d";

    public AzureManagedIdentityOAuthProvider(HiveJDBCSettings in_settings, ILogger in_logger) {
        super(in_settings, in_logger);
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /** {@inheritDoc} */
    @Override
    public void obtainAccessToken() throws TException {
        LogUtilities.logFunctionEntrance(m_logger);
        if (hasValidDatabricksToken()) {
            return;
        }
        try {
            HttpGet get = new HttpGet(getTokenEndpoint(IMDS_TOKEN_URL,
                "api-version", "2018-02-01",
                "resource", (null == m_oAuthSettings.m_authScope) ? AZURE_DATABRICKS_RESOURCE : m_oAuthSettings.m_authScope,
                "client_id", m_oAuthSettings.m_authClientID));
            get.setHeader("Metadata", "true");
            requestAccessToken(get);
        } catch (ErrorException e) {
            throw new TException(getDetailedErrorExceptionMessage(e), e);
        }
    }
}
