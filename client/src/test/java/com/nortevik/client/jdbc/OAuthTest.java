package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OAuth 2.0 sign-in (AuthMech=11) against the stand-in's authorization server, one test per Auth_Flow, and the
 * sign-in errors.
 */
class OAuthTest extends StandIn
{
    @TempDir
    Path m_dir;

    private String oauth(String settings)
    {
        return url("databricks", "AuthMech=11;" + settings);
    }

    private String endpoint(String path)
    {
        return "http://127.0.0.1:" + m_server.port() + path;
    }

    @Test
    void passThroughTokenIsReplacedThroughClientInfo() throws Exception
    {
        String token = m_server.auth().issue("bob", 60);
        try (Connection conn = DriverManager.getConnection(
            oauth("Auth_Flow=0;MaskAccessTokenClientInfoValue=0;Auth_AccessToken=" + token)))
        {
            query(conn);
            ResultSet info = conn.getMetaData().getClientInfoProperties();
            assertTrue(info.next());
            assertEquals("Auth_AccessToken", info.getString("NAME"));
            assertEquals(token, info.getString("DEFAULT_VALUE"));

            // A replaced token goes out with the next call.
            conn.setClientInfo("Auth_AccessToken", "revoked");
            SQLException e = assertThrows(SQLException.class, () -> query(conn));
            assertEquals(51305, e.getErrorCode());
            String renewed = m_server.auth().issue("bob", 60);
            conn.setClientInfo("Auth_AccessToken", renewed);
            assertEquals(renewed, conn.getClientInfo("Auth_AccessToken"));
            query(conn);
        }
    }

    @Test
    void clientCredentialsTokenIsRenewedBeforeItExpires() throws Exception
    {
        m_server.auth().client("app", "s3cret").tokenLifetime(1);
        try (Connection conn = DriverManager.getConnection(oauth("Auth_Flow=1;Auth_Client_ID=app;Auth_Client_Secret=s3cret"
            + ";OAuth2TokenEndpoint=" + endpoint("/oidc/v1/token"))))
        {
            query(conn);
            Thread.sleep(1100);
            query(conn);
        }
    }

    @Test
    void clientCredentialsWithJwtAssertionsFromRsaAndEcKeys() throws Exception
    {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp384r1"));
        String[][] cases = { { "PS512", "RSA" }, { "ES384", "EC" } };
        for (String[] c : cases)
        {
            KeyPair keys = ("RSA".equals(c[1]) ? rsa : ec).generateKeyPair();
            m_server.auth().clientKey("svc-" + c[1], keys.getPublic());
            try (Connection conn = DriverManager.getConnection(jwt("svc-" + c[1], keys, c[0])))
            {
                query(conn);
            }
        }
    }

    /** @return the URL of a client credentials connection that signs its assertion with the private key. */
    private String jwt(String client, KeyPair keys, String algorithm) throws Exception
    {
        Path pem = m_dir.resolve(client + ".pem");
        Files.writeString(pem, "-----BEGIN PRIVATE KEY-----\n"
            + Base64.getMimeEncoder().encodeToString(keys.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        return oauth("Auth_Flow=1;UseJWTAssertion=1;Auth_Client_ID=" + client + ";Auth_KID=k1;Auth_JWT_Alg=" + algorithm
            + ";Auth_JWT_Key_File=" + pem + ";OAuth2TokenEndpoint=" + endpoint("/oidc/v1/token"));
    }

    @Test
    void browserSignInWithAuthorizationCodeThenRefresh() throws Exception
    {
        m_server.auth().client("cli", null).tokenLifetime(1);
        try (SignInBrowser browser = new SignInBrowser("user=alice&password=wonderland");
             Connection conn = DriverManager.getConnection(oauth("Auth_Flow=2;Auth_Client_ID=cli;OAuth2RedirectUrlPort=0"
                 + ";OAuth2AuthorizationEndPoint=" + endpoint("/oidc/v1/authorize")
                 + ";OAuth2TokenEndpoint=" + endpoint("/oidc/v1/token"))))
        {
            query(conn);
            Thread.sleep(1100);
            // The expired token is renewed with the refresh token, without a second sign-in.
            query(conn);
            assertEquals(1, browser.addresses().size());
        }
    }

    @Test
    void azureManagedIdentityTokenFromTheEndpointSet() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(
            oauth("Auth_Flow=3;OAuth2TokenEndpoint=" + endpoint("/metadata/identity/oauth2/token"))))
        {
            query(conn);
        }
    }

    @Test
    void signInErrors() throws Exception
    {
        m_server.auth().client("app", "s3cret");
        assertRefused("(12040) The OAuth token request failed: HTTP 401", oauth("Auth_Flow=1;Auth_Client_ID=app"
            + ";Auth_Client_Secret=wrong;OAuth2TokenEndpoint=" + endpoint("/oidc/v1/token")));

        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        m_server.auth().clientKey("svc", ec.generateKeyPair().getPublic());
        assertRefused("is not signed with the key of client svc", jwt("svc", ec.generateKeyPair(), "ES256"));

        assertRefused("(51305) Authentication failed: HTTP Response code: 401",
            oauth("Auth_Flow=0;Auth_AccessToken=" + m_server.auth().issue("bob", 0)));
        assertRefused("(12080) Unsupported operation: Auth_Flow 7 is not valid", oauth("Auth_Flow=7"));
    }
}
