package com.nortevik.client.jdbc.common;

/**
 * OAuth 2.0 settings (AuthMech=11), read by DSConnectionUtils.readOAuthProperties and used by the OAuth providers.
 */
public class OAuthSettings {
    /** The flow (key "Auth_Flow"); null until read. */
    public OAuthFlow m_authFlow;

    /** The access token (key "Auth_AccessToken"). */
    public String m_accessToken;

    /** Whether the access token was replaced and must be sent again. */
    public boolean m_refreshAccessToken = false;

    /** Whether getClientInfo shows the access token masked (key "MaskAccessTokenClientInfoValue"). */
    public boolean m_maskClientInfoAccessToken = false;

    /** SSL settings of the token endpoint (keys prefixed "OAuth_", or those of the server). */
    public SSLSettings m_tokenEndpointSSLSettings;

    /** The URL the token is requested from (key "AuthorizationUrl"). */
    public String m_authorizationUrl;

    /** The token endpoint of the server (key "OAuth2TokenEndpoint"). */
    public String m_Oauth2TokenEndpoint;

    /** The authorization endpoint the browser flow signs in at (key "OAuth2AuthorizationEndPoint"). */
    public String m_Oauth2AuthorizationEndpoint;

    /** The local port the browser flow receives the authorization code on, 0 for any (key "OAuth2RedirectUrlPort"). */
    public int m_Oauth2RedirectUrlPort = 8020;

    // Client credentials (keys "Auth_Client_ID", "Auth_Client_Secret", "Auth_Scope").
    public String m_authClientID;
    public String m_authClientSecret;
    public String m_authScope;

    /** Whether the client authenticates with a signed JWT assertion (key "UseJWTAssertion"). */
    public boolean m_OAuthUseJWTAssertion = false;

    /** The signed JWT assertion sent to the token endpoint. */
    public String m_OAuthClientAssertion;

    // JWT signing key: PEM file, passphrase, key id (keys "Auth_JWT_Key_File", "Auth_JWT_Key_Passphrase", "Auth_KID").
    public String m_OAuth2KeyFilePath;
    public String m_OAuth2KeyPassphrase;
    public String m_OAuth2KeyID;

    /** The type of the signing key found in the PEM file ("RSA" or "ECDSA"). */
    public String m_OAuthJWTKeyType;

    /** The JWT signing algorithm (key "Auth_JWT_Alg"), e.g. RS256. */
    public String m_OAuthJWTAssertionAlgorithm;
}
