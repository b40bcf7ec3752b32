package com.nortevik.client.jdbc.common;

/**
 * The OAuth 2.0 flows, in the order of the values of the Auth_Flow connection property (0-3).
 */
public enum OAuthFlow {
    TOKEN_PASSTHROUGH,
    CLIENT_CREDENTIALS,
    BROWSER,
    AZURE_Managed_Identity
}
