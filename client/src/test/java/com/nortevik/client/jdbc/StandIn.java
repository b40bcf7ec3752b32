package com.nortevik.client.jdbc;

import com.nortevik.stubs.StubServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Test base: starts the stand-in server (stubs/) in-process on a free port of 127.0.0.1 with token "secret" and
 * user "alice"/"wonderland", each test on a fresh database, and builds the driver's URLs for it.
 */
public abstract class StandIn
{
    protected static final String TOKEN = "secret";

    protected StubServer m_server;

    @BeforeEach
    void startServer() throws Exception
    {
        // A database name from nanoTime gives each test an empty database, so tables such as t
        // never carry over.
        m_server = new StubServer(TOKEN, "alice", "wonderland").database("db" + System.nanoTime());
        // Port 0 lets the server take a free port, which port() then reports; "/cliservice"
        // matches httpPath=cliservice in url().
        m_server.start(0, "/cliservice");
    }

    @AfterEach
    void stopServer()
    {
        m_server.stop();
    }

    /** @return the URL of the stand-in for the given sub-protocol, with the extra Key=Value settings appended. */
    protected String url(String subProtocol, String settings)
    {
        // ssl=0 because this port speaks plain HTTP; the TLS tests build their own URLs against
        // the TLS ports.
        return "jdbc:" + subProtocol + "://127.0.0.1:" + m_server.port()
            + "/default;transportMode=http;httpPath=cliservice;ssl=0;AuthMech=3;" + settings;
    }

    /** @return a connection through DriverManager with the token. */
    protected Connection connect() throws SQLException
    {
        return connect("");
    }

    /** @return a connection through DriverManager with the token and the extra Key=Value settings. */
    protected Connection connect(String settings) throws SQLException
    {
        return DriverManager.getConnection(url("databricks", "UID=token;PWD=" + TOKEN + ";" + settings));
    }

    /** Runs a query and a metadata call on the connection, as they must run over every transport. */
    protected static void assertQueryAndMetadataWork(Connection conn) throws SQLException
    {
        assertEquals(42, query(conn));
        // "def%" is a LIKE pattern and must match the one schema "default".
        try (ResultSet rs = conn.getMetaData().getSchemas(null, "def%"))
        {
            assertTrue(rs.next());
            assertEquals("default", rs.getString("TABLE_SCHEM"));
        }
    }

    /** Runs a query on the connection; returns its value, 42. */
    protected static int query(Connection conn) throws SQLException
    {
        // The server computes 40 + 2, so 42 shows the query really ran there.
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT 40 + 2"))
        {
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }

    /** Asserts that connecting to the URL fails with an error whose message holds the text. */
    protected static void assertRefused(String message, String url)
    {
        // Only the message text is checked, not the SQL state.
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }
}
