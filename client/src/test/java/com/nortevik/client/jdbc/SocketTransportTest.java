/*
 * Checks the driver's plain-socket transports against a stub server whose socket listener opens on
 * a free port before each test. Every URL turns SSL off and appends the transport and
 * authentication settings under test. A successful connection must pass the shared
 * query-and-metadata check. A refused one is matched on its SQL state and the driver's exact
 * message. The delegation-token test depends on a fixed order: it issues a token over a password
 * login, uses it for a second login, renews it, cancels it, and then expects both renewal and
 * login with it to fail.
 */
package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevik.client.hivecommon.core.HiveJDBCCommonConnection;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.stubs.StubServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The socket transports against the stand-in's socket listener: binary without authentication, SASL PLAIN with a
 * user name or a user name and password, delegation tokens over SASL DIGEST-MD5, and their errors.
 */
class SocketTransportTest extends StandIn
{
    /**
     * Port of the socket listener on the shared server, set anew before each test. JUnit runs the
     * base class's before-each hook first, so the server already exists when startSocket uses it.
     */
    private int m_socketPort;

    @BeforeEach
    void startSocket() throws Exception
    {
        // Port 0 lets the system choose a free port, and the returned value is the port actually
        // bound.
        m_socketPort = m_server.startSocket(0);
    }

    private static String socketUrl(int port, String settings)
    {
        // ssl=0 and the default database come before the caller's settings, so each caller adds
        // only transport and credentials.
        return "jdbc:databricks://127.0.0.1:" + port + "/default;ssl=0;" + settings;
    }

    @Test
    void binaryAndSaslPlainRunQueriesAndMetadata() throws Exception
    {
        // The binary case with AuthMech=0 connects with a user name the server was not set up
        // with. The SASL PLAIN case must match the server's configured user and password.
        for (String settings : new String[] { "transportMode=binary;AuthMech=0;UID=bob",
            "transportMode=sasl;AuthMech=3;UID=alice;PWD=wonderland" })
        {
            try (Connection conn = DriverManager.getConnection(socketUrl(m_socketPort, settings)))
            {
                assertQueryAndMetadataWork(conn);
            }
        }
        // AuthMech=2 sends the user name only, to a server that checks no password.
        StubServer open = new StubServer(null, null, null).database("open" + System.nanoTime());
        // The second server is stopped in finally, so its listeners end even when connecting or a
        // check fails.
        try
        {
            // Started the same way as the base class's server before its socket listener opens;
            // its port comes from startSocket inside the URL.
            open.start(0, "/cliservice");
            try (Connection conn = DriverManager.getConnection(
                socketUrl(open.startSocket(0), "transportMode=sasl;AuthMech=2;UID=bob")))
            {
                assertQueryAndMetadataWork(conn);
            }
        }
        finally
        {
            open.stop();
        }
    }

    @Test
    void wrongPasswordOverSaslIsRefused()
    {
        // Right user, wrong password. 28000 is the standard SQL state for invalid authorization,
        // and the message nests the server's SASL failure text after the driver's prefix.
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
            socketUrl(m_socketPort, "transportMode=sasl;AuthMech=3;UID=alice;PWD=wrong")));
        assertEquals("28000", e.getSQLState());
        assertEquals("[Databricks][JDBCDriver](51305) Authentication failed: Peer indicated failure: "
            + "Authentication failed: invalid user name or password", e.getMessage());
    }

    @Test
    void unknownTransportModeFallsBackToSaslWithWarning() throws Exception
    {
        // An unknown transportMode does not fail the login: the driver reports it as a warning on
        // the connection and carries on over SASL with the given credentials.
        try (Connection conn = DriverManager.getConnection(
            socketUrl(m_socketPort, "transportMode=pigeon;AuthMech=3;UID=alice;PWD=wonderland")))
        {
            assertEquals("[Databricks][JDBCDriver](51135) Transport mode 'pigeon' is invalid or not supported.",
                conn.getWarnings().getMessage());
            assertQueryAndMetadataWork(conn);
        }
    }

    @Test
    void socketTimeoutEndsWaitForSilentServer() throws Exception
    {
        // The socket listens but is never accepted during the login, so the connect lands in the
        // backlog of 10 and no reply ever comes back; the driver's first read must time out.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1")))
        {
            long start = System.nanoTime();
            SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                socketUrl(silent.getLocalPort(), "transportMode=binary;AuthMech=0;SocketTimeout=1")));
            // The 5 s bound shows that the SocketTimeout setting ended the wait, not some longer
            // default; HYT01 is the standard SQL state for a timeout.
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
            assertEquals("HYT01", e.getSQLState());
            assertEquals("[Databricks][JDBC](12030) Login timeout expired: java.net.SocketTimeoutException: Read timed out.",
                e.getMessage());
            // Accepting afterwards takes the driver's connection out of the backlog and closes it
            // within the test.
            try (Socket accepted = silent.accept())
            {
                // the driver's socket, closed already
            }
        }
    }

    @Test
    void delegationTokenIsIssuedUsedRenewedAndCancelled() throws Exception
    {
        String token;
        // Issuing a token needs an authenticated session, so a password login requests it.
        try (Connection conn = DriverManager.getConnection(
            socketUrl(m_socketPort, "transportMode=sasl;AuthMech=3;UID=alice;PWD=wonderland")))
        {
            HiveJDBCCommonConnection hive =
                (HiveJDBCCommonConnection) conn.unwrap(SConnection.class).getDSIConnection();
            token = hive.getDelegationToken("alice", "alice");
            // AuthMech=6 carries only the token, with no user name or password, so the login rests
            // on the token over SASL DIGEST-MD5 alone.
            String url = socketUrl(m_socketPort, "transportMode=sasl;AuthMech=6;DelegationToken=" + token);
            try (Connection byToken = DriverManager.getConnection(url))
            {
                // No warnings means the token login went through without any fallback.
                assertEquals(null, byToken.getWarnings());
                assertQueryAndMetadataWork(byToken);
            }
            // Renewal must succeed while the token is live. After cancellation the same call must
            // fail, with the server's error key and its not-found text among the message
            // parameters.
            hive.renewDelegationToken(token);
            hive.cancelDelegationToken(token);
            ErrorException renew = assertThrows(ErrorException.class, () -> hive.renewDelegationToken(token));
            assertEquals("HIVE_SERVER_ERR", renew.getMessageKeyOrText());
            assertTrue(List.of(renew.getMessageParams()).contains("Delegation token not found"));

            // The cancelled token must also be refused at login, using the same URL that worked
            // above.
            SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
            assertEquals("28000", e.getSQLState());
            assertTrue(e.getMessage().startsWith(
                "[Databricks][JDBCDriver](51305) Authentication failed: Peer indicated failure: DIGEST-MD5"),
                e.getMessage());
        }
    }
}
