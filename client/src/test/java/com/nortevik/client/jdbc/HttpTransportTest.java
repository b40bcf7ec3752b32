package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevik.stubs.HttpProxy;
import com.nortevik.stubs.StubServer;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The HTTP transport against the stand-in: retries of 503 and 429 answers, emulated HTTP errors, AOSS service
 * discovery, and the HTTP proxy.
 */
class HttpTransportTest extends StandIn
{
    private static void assertError(String message, Executable call)
    {
        SQLException e = assertThrows(SQLException.class, call);
        assertEquals(message, e.getMessage());
    }

    private static int downPort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    @Test
    void retriesCallsTheServerAnswersWithUnavailable() throws Exception
    {
        try (Connection conn = connect())
        {
            // Retry-After 0: retried at once (the emulated 429 below waits its Retry-After of 1 s).
            m_server.failNext(2, 503, 0);
            assertEquals(42, query(conn));
        }
    }

    @Test
    void givesUpPastRetryTimeoutOrWithoutRetryAfter() throws Exception
    {
        try (Connection conn = connect("TemporarilyUnavailableRetryTimeout=1"))
        {
            m_server.failNext(5, 503, 1);
            assertError("[Databricks][JDBCDriver](51300) Communication with the server failed: TemporarilyUnavailableRetry"
                + " timeout of 1 seconds has been hit. Configure these values with TemporarilyUnavailableRetry and"
                + " TemporarilyUnavailableRetryTimeout. Error from server: HTTP Response code: 503, Error message:"
                + " Service Unavailable", () -> query(conn));
            m_server.failNext(1, 429, -1);
            assertError("[Databricks][JDBCDriver](51300) Communication with the server failed: HTTP retry after response"
                + " received with no Retry-After header, error: HTTP Response code: 429, Error message: ",
                () -> query(conn));
            m_server.failNext(0, 0, 0);
        }
    }

    @Test
    void emulatedErrorsAnswerTheNumberedCalls() throws Exception
    {
        try (Connection conn = connect(
            "EnableHttpErrorTesting=1;HttpEmulatedError=ExecuteStatement:2:500|ExecuteStatement:3-4:429"))
        {
            assertEquals(42, query(conn));
            assertError("[Databricks][JDBCDriver](51300) Communication with the server failed: HTTP Response code: 500,"
                + " Error message: Sample Hadoop JDBC Drivers Emulated Error Message", () -> query(conn));
            // Calls 3 and 4 answer 429 with Retry-After 1; the retry is call 5.
            long start = System.nanoTime();
            assertEquals(42, query(conn));
            assertTrue(System.nanoTime() - start >= TimeUnit.SECONDS.toNanos(2));
        }
    }

    @Test
    void aossDiscoveryConnectsToTheNamedServer() throws Exception
    {
        StubServer status = new StubServer(TOKEN, "alice", "wonderland");
        try
        {
            status.start(0, "/cliservice");
            status.aossStatus().names("127.0.0.1", m_server.port());
            String settings = ";transportMode=http;httpPath=cliservice;ssl=0;AuthMech=3;ServiceDiscoveryMode=AOSS"
                + ";AOSSStatusEndpoints=127.0.0.1:" + downPort() + ",127.0.0.1:" + status.port()
                + ";AOSS_AuthMech=3;AOSS_UID=alice;AOSS_PWD=wonderland;AOSSStatusRequestTimeout=2";
            try (Connection conn = DriverManager.getConnection("jdbc:databricks://" + settings + ";UID=token;PWD=" + TOKEN))
            {
                assertEquals(42, query(conn));
            }
            DataSource ds = new DataSource();
            ds.setURL("jdbc:spark://" + settings);
            ds.setUserID("token");
            ds.setPassword(TOKEN);
            try (Connection conn = ds.getConnection())
            {
                assertEquals(42, query(conn));
                assertEquals(1, m_server.sessionConfigurations().size());
                assertEquals(0, status.sessionConfigurations().size());
            }
        }
        finally
        {
            status.stop();
        }
    }

    @Test
    void aossErrors() throws Exception
    {
        String url = "jdbc:databricks://;transportMode=http;httpPath=cliservice;ssl=0;UID=token;PWD=" + TOKEN
            + ";AOSSStatusEndpoints=127.0.0.1:" + downPort() + ";AOSS_AuthMech=3;AuthMech=";
        assertError("[Databricks][JDBCDriver](51335) Service discovery AOSS found no server to connect to.",
            () -> DriverManager.getConnection(url + "3"));
        assertError("[Databricks][JDBCDriver](51360) Operation not supported: Authentication via Kerberos is not"
            + " supported for AOSS endpoint.",
            () -> DriverManager.getConnection(url + "1;KrbHostFQDN=_HOST;KrbServiceName=spark"));
    }

    @Test
    void callsGoThroughTheProxyUnlessTheHostIsBypassed() throws Exception
    {
        HttpProxy proxy = new HttpProxy("proxyuser", "proxypass");
        String settings = "UseProxy=1;ProxyHost=127.0.0.1;ProxyPort=" + proxy.start(0)
            + ";ProxyAuth=1;ProxyUid=proxyuser;ProxyPwd=";
        try
        {
            try (Connection conn = connect(settings + "proxypass"))
            {
                assertEquals(42, query(conn));
            }
            int forwarded = proxy.forwarded();
            assertTrue(forwarded >= 4, "forwarded " + forwarded);

            System.setProperty("http.nonProxyHosts", "localhost|127.0.0.*");
            try (Connection conn = connect(settings + "proxypass"))
            {
                assertEquals(42, query(conn));
            }
            finally
            {
                System.clearProperty("http.nonProxyHosts");
            }
            assertEquals(forwarded, proxy.forwarded());

            assertError("[Databricks][JDBCDriver](51300) Communication with the server failed: HTTP Response code: 407,"
                + " Error message: Proxy Authentication Required", () -> connect(settings + "wrong"));
        }
        finally
        {
            proxy.stop();
        }
    }
}
