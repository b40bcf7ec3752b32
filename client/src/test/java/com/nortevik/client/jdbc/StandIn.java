package com.nortevik.client.jdbc;

import com.nortevik.stubs.StubServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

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
        m_server = new StubServer(TOKEN, "alice", "wonderland").database("db" + System.nanoTime());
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
        return "jdbc:" + subProtocol + "://127.0.0.1:" + m_server.port()
            + "/default;transportMode=http;httpPath=cliservice;ssl=0;AuthMech=3;" + settings;
    }

    /** @return a connection through DriverManager with the token. */
    protected Connection connect() throws SQLException
    {
        return DriverManager.getConnection(url("databricks", "UID=token;PWD=" + TOKEN));
    }
}
