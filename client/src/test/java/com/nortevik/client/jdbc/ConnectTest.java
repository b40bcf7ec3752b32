/*
 * Connects through DriverManager and checks the sessions the server records.
 * m_server.sessionConfigurations() holds one entry per open session and drops it when the session
 * closes. Other tests cover client info, schema, transaction and timeout methods, plus the errors
 * for bad credentials, a missing host, an expired login timeout and calls on a closed connection.
 * assertError pins each failure to an exact SQLException class, SQLSTATE and message.
 */
package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Connecting through DriverManager over HTTP to the stand-in server, the connection's own methods, and the
 * connection errors.
 */
class ConnectTest extends StandIn
{
    @Test
    void opensSessionWithServerSidePropertiesAndClosesIt() throws Exception
    {
        // Unknown settings are server-side properties; the driver's own settings, NonSSPs and http.header.* are not.
        Connection conn = connect("spark.sql.shuffle.partitions=4;http.header.X-Trace=1;NonSSPs=appTag;appTag=x");
        // isValid is true while the connection is open, and false after close rather than
        // throwing.
        assertTrue(conn.isValid(1));
        // Only spark.sql.shuffle.partitions reaches the server, together with use:database set to
        // default. The X-Trace header, the NonSSPs entry and the appTag it names are all left out.
        assertEquals(List.of(Map.of("spark.sql.shuffle.partitions", "4", "use:database", "default")),
            m_server.sessionConfigurations());
        conn.close();
        assertTrue(conn.isClosed());
        assertFalse(conn.isValid(1));
        // Closing the connection also ends its server session, so the list is empty.
        assertEquals(List.of(), m_server.sessionConfigurations());

        // A user name and password take the place of the token; exactly one session exists while
        // the connection is open.
        try (Connection alice = DriverManager.getConnection(url("databricks", "UID=alice;PWD=wonderland")))
        {
            assertTrue(alice.isValid(1));
            assertEquals(1, m_server.sessionConfigurations().size());
        }
        assertEquals(List.of(), m_server.sessionConfigurations());
    }

    @Test
    void connectionMethodsWork() throws Exception
    {
        try (Connection conn = connect("UseNativeQuery=0"))
        {
            // Comments are stripped: removing the block comment leaves the two spaces around it,
            // and removing the line comment leaves no trailing space.
            assertEquals("SELECT a  FROM t", conn.nativeSQL("SELECT a /* hint */ FROM t -- end"));

            conn.setClientInfo("ApplicationName", "ConnectTest");
            assertEquals("ConnectTest", conn.getClientInfo("ApplicationName"));
            Properties info = new Properties();
            info.setProperty("ClientUser", "bob");
            // setClientInfo(Properties) replaces the earlier settings, so getClientInfo now equals
            // exactly ClientUser=bob, and ApplicationName is gone.
            conn.setClientInfo(info);
            assertEquals(info, conn.getClientInfo());

            assertEquals("default", conn.getSchema());
            try (Statement stmt = conn.createStatement())
            {
                stmt.execute("CREATE SCHEMA s2");
            }
            // The schema change reaches the server session, as CURRENT_SCHEMA() then confirms.
            conn.setSchema("s2");
            assertEquals("s2", conn.getSchema());
            try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT CURRENT_SCHEMA()"))
            {
                assertTrue(rs.next());
                assertEquals("s2", rs.getString(1));
            }

            // Without IgnoreTransactions the server has no transactions.
            assertTrue(conn.getAutoCommit());
            assertEquals(Connection.TRANSACTION_NONE, conn.getTransactionIsolation());
            // Auto-commit cannot be turned off, commit is refused while auto-commit is on, and an
            // unknown isolation level is named in the error.
            assertError(SQLFeatureNotSupportedException.class, "HYC00", "[Databricks][JDBC](10130) Driver not capable.",
                () -> conn.setAutoCommit(false));
            assertError(SQLException.class, "HY000",
                "[Databricks][JDBC](10020) Cannot commit when auto-commit is enabled.", conn::commit);
            assertError(SQLException.class, "HY000",
                "[Databricks][JDBC](11040) Unknown transaction isolation level: 12345.",
                () -> conn.setTransactionIsolation(12345));

            // The network timeout reads as 0, and setting it is refused as not capable.
            assertEquals(0, conn.getNetworkTimeout());
            assertError(SQLFeatureNotSupportedException.class, "HYC00", "[Databricks][JDBC](10130) Driver not capable.",
                () -> conn.setNetworkTimeout(Runnable::run, 1000));

            // A null executor is refused with the executor attribute named. Abort with a real
            // executor closes the connection and its session, and the executor must then finish
            // within 10 seconds.
            assertError(SQLException.class, "HY000", "[Databricks][JDBC](10180) Invalid attribute: executor",
                () -> conn.abort(null));
            ExecutorService executor = Executors.newSingleThreadExecutor();
            conn.abort(executor);
            assertTrue(conn.isClosed());
            executor.shutdown();
            assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
            assertEquals(List.of(), m_server.sessionConfigurations());
        }
    }

    @Test
    void ignoreTransactionsSettingsFakeTransactions() throws Exception
    {
        // With both settings set to 1, READ_COMMITTED is reported, and auto-commit, isolation,
        // savepoints, commit and rollback are all accepted without error.
        try (Connection conn = connect("IgnoreTransactions=1;ClaimTransactionSupportWhenIgnoreTransactionsEnabled=1"))
        {
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, conn.getTransactionIsolation());
            conn.setAutoCommit(false);
            assertFalse(conn.getAutoCommit());
            conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, conn.getTransactionIsolation());
            conn.rollback(conn.setSavepoint("sp"));
            conn.commit();
            conn.rollback();
        }
        // An invalid IgnoreTransactions value does not fail the connection. It posts a warning and
        // is ignored, so isolation stays TRANSACTION_NONE.
        try (Connection conn = connect("IgnoreTransactions=2"))
        {
            SQLWarning warning = conn.getWarnings();
            // The null check turns a missing warning into an equality failure instead of a
            // NullPointerException.
            assertEquals("[Databricks][JDBC](12010) Invalid value \"2\" for connection property IgnoreTransactions;"
                + " expected 0 or 1. The value is ignored.", null == warning ? null : warning.getMessage());
            // Once clearWarnings runs, getWarnings must return null.
            conn.clearWarnings();
            assertNull(conn.getWarnings());
            assertEquals(Connection.TRANSACTION_NONE, conn.getTransactionIsolation());
        }
    }

    @Test
    void wrongCredentialsAreRefused()
    {
        // Both the token user and a named user are refused with SQLSTATE 28000 and code 51305. The
        // message is checked only up to the HTTP 401 part.
        for (String credentials : new String[] { "UID=token;PWD=wrong", "UID=alice;PWD=wrong" })
        {
            SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url("databricks", credentials)));
            assertEquals("28000", e.getSQLState());
            assertEquals(51305, e.getErrorCode());
            assertTrue(e.getMessage().startsWith(
                "[Databricks][JDBCDriver](51305) Authentication failed: HTTP Response code: 401"), e.getMessage());
        }
        // A refused login leaves no session behind.
        assertEquals(List.of(), m_server.sessionConfigurations());
    }

    @Test
    void missingHostIsRefused()
    {
        // The host is empty before the colon while every other setting is valid. The error is a
        // non-transient connection error with HY000 that names Host.
        assertError(SQLNonTransientConnectionException.class, "HY000",
            "[Databricks][JDBC](10910) Required connection property missing: Host.",
            () -> DriverManager.getConnection("jdbc:databricks://:" + m_server.port()
                + "/default;transportMode=http;httpPath=cliservice;ssl=0;AuthMech=3;UID=token;PWD=" + TOKEN));
    }

    @Test
    void silentServerTimesOutAtLoginTimeout() throws Exception
    {
        // Accepted sockets are kept so that finally can close them. The lock is needed because the
        // acceptor thread adds sockets while the test thread reads the list.
        List<Socket> accepted = new ArrayList<>();
        int loginTimeout = DriverManager.getLoginTimeout();
        // Port 0 lets the system pick a free port; the socket listens on loopback only and never
        // replies.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1")))
        {
            Thread acceptor = new Thread(() -> {
                try
                {
                    // The loop ends when try-with-resources closes the ServerSocket: accept then
                    // throws, and the catch ends the thread.
                    while (true)
                    {
                        Socket socket = silent.accept();
                        synchronized (accepted)
                        {
                            accepted.add(socket);
                        }
                    }
                }
                catch (Exception e)
                {
                    // closed
                }
            });
            // As a daemon, the acceptor cannot keep the JVM alive.
            acceptor.setDaemon(true);
            acceptor.start();
            // The login timeout is global to DriverManager, so finally restores the old value;
            // otherwise later tests would inherit 1 s.
            DriverManager.setLoginTimeout(1);
            long start = System.nanoTime();
            assertError(SQLException.class, "HYT01", "[Databricks][JDBC](12030) Login timeout expired: 1 s.",
                () -> DriverManager.getConnection("jdbc:databricks://127.0.0.1:" + silent.getLocalPort()
                    + "/default;transportMode=http;httpPath=cliservice;ssl=0;AuthMech=3;UID=token;PWD=" + TOKEN));
            // The 5 s limit shows that the login timeout, not some longer wait, ended the attempt.
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        }
        finally
        {
            DriverManager.setLoginTimeout(loginTimeout);
            synchronized (accepted)
            {
                for (Socket s : accepted)
                {
                    s.close();
                }
            }
        }
    }

    @Test
    void callsOnClosedConnectionFail() throws Exception
    {
        // Calling close a second time on a closed connection must not throw.
        Connection conn = connect();
        conn.close();
        conn.close();
        String closed = "[Databricks][JDBC](10060) Connection has been closed.";
        for (Executable call : new Executable[] { conn::createStatement, () -> conn.prepareStatement("SELECT 1"),
            () -> conn.nativeSQL("SELECT 1"), conn::getAutoCommit, conn::getSchema, conn::getCatalog,
            conn::getWarnings, conn::getNetworkTimeout, () -> conn.getClientInfo("ApplicationName") })
        {
            // Every listed call fails with the same class, SQLSTATE 08003 and message.
            assertError(SQLNonTransientConnectionException.class, "08003", closed, call);
        }
        // setClientInfo fails as SQLClientInfoException because java.sql.Connection declares that
        // type for it; the SQLSTATE and message are the same as for the other calls.
        assertError(SQLClientInfoException.class, "08003", closed, () -> conn.setClientInfo("ApplicationName", "x"));
    }

    /**
     * assertThrows accepts any SQLException, and the following equality then demands the exact
     * class, so a subclass or superclass fails.
     */
    private static void assertError(Class<? extends SQLException> type, String sqlState, String message,
        Executable call)
    {
        SQLException e = assertThrows(SQLException.class, call);
        assertEquals(type, e.getClass());
        assertEquals(sqlState, e.getSQLState());
        assertEquals(message, e.getMessage());
    }
}
