/*
 * Tests SAML SSO sign-in (AuthMech=12) against the test server, with SignInBrowser playing the
 * user's browser. sso builds a URL that allows sign-in without SSL on local port 0, plus the given
 * settings. The tests cover a browser sign-in repeated once the token expires, a speculative idle
 * connection, a token passed in the settings, and the messages for a timeout, a wrong password and
 * missing SSL.
 */
package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/**
 * SAML 2.0 SSO sign-in (AuthMech=12) against the stand-in: the browser flow, the token flow, and the sign-in errors.
 */
class SSOTest extends StandIn
{
    private String sso(String settings)
    {
        return url("databricks", "AuthMech=12;SSOTestingAllowNonSSL=1;SSOLocalPort=0;" + settings);
    }

    @Test
    void browserSignInAndAgainOnceTheTokenExpires() throws Exception
    {
        // Together with the 1100 ms sleep below, this makes the first token expire before the
        // second query, so the driver prints a second sign-in address.
        m_server.auth().tokenLifetime(1);
        try (SignInBrowser browser = new SignInBrowser("user=alice&password=wonderland");
             Connection conn = DriverManager.getConnection(sso("SSOBrowserTimeout=5")))
        {
            query(conn);
            // The driver prints one sign-in address for each sign-in.
            assertEquals(1, browser.addresses().size());
            Thread.sleep(1100);
            query(conn);
            assertEquals(2, browser.addresses().size());
        }
    }

    @Test
    void browserSignInPastASpeculativeConnection() throws Exception
    {
        // The browser first opens a connection that sends nothing: the driver drops it and reads the next one.
        try (SignInBrowser browser = new SignInBrowser("user=alice&password=wonderland", true);
             Connection conn = DriverManager.getConnection(sso("SSOBrowserTimeout=5")))
        {
            query(conn);
        }
    }

    @Test
    void tokenFlowSendsTheTokenGiven() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(
            sso("SSOAuthFlow=1;Auth_AccessToken=" + m_server.auth().issue("alice", 60))))
        {
            query(conn);
            // Without OAuth the access token is plain client information.
            conn.setClientInfo("Auth_AccessToken", "x");
            assertEquals("x", conn.getClientInfo("Auth_AccessToken"));
        }
    }

    @Test
    void signInErrors() throws Exception
    {
        try (SignInBrowser browser = new SignInBrowser(null))
        {
            // With nothing typed, the browser never visits the page, so the driver gives up once
            // SSOBrowserTimeout runs out.
            assertRefused("(51385) No SAML SSO sign-in answer came to local port", sso("SSOBrowserTimeout=1"));
        }
        try (SignInBrowser browser = new SignInBrowser("user=alice&password=wrong"))
        {
            assertRefused("(51380) SAML SSO sign-in failed: wrong user name or password",
                sso("SSOBrowserTimeout=5;SSOMaxConsecutiveAuthTries=2"));
            // SSOMaxConsecutiveAuthTries=2 makes the driver print two addresses before it reports
            // the failure.
            assertEquals(2, browser.addresses().size());
        }
        // Without SSOTestingAllowNonSSL, the same AuthMech is refused before any sign-in.
        assertRefused("(51150) SAML 2.0 authentication requires transport mode HTTP with SSL",
            url("databricks", "AuthMech=12"));
    }
}
