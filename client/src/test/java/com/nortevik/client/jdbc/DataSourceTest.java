/*
 * Opens plain and pooled connections through DataSource and checks them against the server's
 * session list. dataSource(url) supplies token credentials, and listen records pooled-connection
 * events as strings. The tests show that successive handles of one PooledConnection share one
 * session and that only pooled.close ends it. They also show that a lost server fires an error
 * event and that a URL with the databricks subprotocol is refused before any session opens.
 */
package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Connections and pooled connections through com.nortevik.client.jdbc.DataSource against the stand-in server.
 */
class DataSourceTest extends StandIn
{
    private DataSource dataSource(String url)
    {
        // Token credentials; getConnectionRunsStatements builds its own DataSource with a user
        // name and password.
        DataSource ds = new DataSource();
        ds.setURL(url);
        ds.setUserID("token");
        ds.setPassword(TOKEN);
        return ds;
    }

    /** @return the events the pooled connection's listeners hear, as "closed" or "error SQLSTATE". */
    private static List<String> listen(PooledConnection pooled)
    {
        // The listener fills this list as events fire, so callers read it after each step to see
        // the events so far.
        List<String> events = new ArrayList<>();
        pooled.addConnectionEventListener(new ConnectionEventListener()
        {
            @Override
            public void connectionClosed(ConnectionEvent event)
            {
                events.add("closed");
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event)
            {
                // Records the SQLSTATE of the exception the event carries.
                events.add("error " + event.getSQLException().getSQLState());
            }
        });
        return events;
    }

    @Test
    void getConnectionRunsStatements() throws Exception
    {
        DataSource ds = new DataSource();
        ds.setURL(url("spark", ""));
        ds.setUserID("alice");
        ds.setPassword("wonderland");
        try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement())
        {
            stmt.execute("CREATE TABLE t (id INT, name VARCHAR(10))");
            // executeUpdate returns 2 for the two inserted rows.
            assertEquals(2, stmt.executeUpdate("INSERT INTO t VALUES (1, 'a'), (2, 'b')"));
            try (ResultSet rs = stmt.executeQuery("SELECT SUM(id), MAX(name) FROM t"))
            {
                assertTrue(rs.next());
                assertEquals(3, rs.getLong(1));
                assertEquals("b", rs.getString(2));
            }
            // One session exists while the connection is open, and none once try-with-resources
            // has closed it.
            assertEquals(1, m_server.sessionConfigurations().size());
        }
        assertEquals(0, m_server.sessionConfigurations().size());
    }

    @Test
    void pooledConnectionHandsOutHandlesInTurn() throws Exception
    {
        PooledConnection pooled = dataSource(url("spark", "")).getPooledConnection();
        List<String> events = listen(pooled);

        Connection first = pooled.getConnection();
        try (Statement stmt = first.createStatement())
        {
            stmt.execute("CREATE TABLE t (id INT)");
            assertEquals(1, stmt.executeUpdate("INSERT INTO t VALUES (7)"));
        }
        try (PreparedStatement ps = first.prepareStatement("SELECT id * ? FROM t"))
        {
            ps.setInt(1, 3);
            try (ResultSet rs = ps.executeQuery())
            {
                assertTrue(rs.next());
                assertEquals(21, rs.getInt(1));
            }
        }
        // Closing the handle fires exactly one closed event but keeps the physical session: the
        // count stays at 1.
        first.close();
        assertTrue(first.isClosed());
        assertEquals(List.of("closed"), events);
        assertEquals(1, m_server.sessionConfigurations().size());

        // The next handle works on the same physical connection and session; a further handle closes it.
        Connection second = pooled.getConnection();
        // The table and row 7 from the first handle are still present; the count of 2 below is
        // rows 7 and 8.
        try (PreparedStatement ps = second.prepareStatement("INSERT INTO t VALUES (?)"))
        {
            ps.setInt(1, 8);
            assertEquals(1, ps.executeUpdate());
        }
        // Taking a third handle closes the second, so only the newest handle is live.
        Connection third = pooled.getConnection();
        assertTrue(second.isClosed());
        assertFalse(third.isClosed());
        try (Statement stmt = third.createStatement(); ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM t"))
        {
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
        assertEquals(1, m_server.sessionConfigurations().size());

        String closed = "[Databricks][JDBC](10060) Connection has been closed.";
        // Both earlier handles now fail as a closed connection, whether closed directly or by a
        // newer handle.
        for (Executable call : new Executable[] { first::createStatement, () -> second.prepareStatement("SELECT 1"),
            first::getAutoCommit, () -> second.nativeSQL("SELECT 1") })
        {
            SQLException e = assertThrows(SQLException.class, call);
            assertEquals(SQLNonTransientConnectionException.class, e.getClass());
            assertEquals("08003", e.getSQLState());
            assertEquals(closed, e.getMessage());
        }

        // Closing the pooled connection closes the live handle and ends the session, and any later
        // getConnection is refused with 08003.
        pooled.close();
        assertTrue(third.isClosed());
        assertEquals(0, m_server.sessionConfigurations().size());
        SQLException e = assertThrows(SQLException.class, pooled::getConnection);
        assertEquals("08003", e.getSQLState());
        assertEquals(closed, e.getMessage());
    }

    @Test
    void lostServerIsReportedAsConnectionError() throws Exception
    {
        PooledConnection pooled = dataSource(url("spark", "")).getPooledConnection();
        List<String> events = listen(pooled);
        Connection handle = pooled.getConnection();
        // Once the server has stopped, the next call that needs it fails.
        m_server.stop();
        assertThrows(SQLException.class, () -> handle.setSchema("other"));
        // Exactly one event is heard, and it is an error event, not a closed one.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("error "));
    }

    @Test
    void urlOfAnotherSubProtocolIsRefused()
    {
        // The databricks subprotocol is refused by DataSource, which accepts the spark one used in
        // the other tests. Both getConnection and getPooledConnection fail, and the message quotes
        // the URL and ends with a period.
        DataSource ds = dataSource(url("databricks", ""));
        for (Executable call : new Executable[] { ds::getConnection, ds::getPooledConnection })
        {
            SQLException e = assertThrows(SQLException.class, call);
            assertEquals(SQLNonTransientConnectionException.class, e.getClass());
            assertEquals("[Databricks][JDBC](10660) Invalid connection URL: " + url("databricks", "") + ".",
                e.getMessage());
        }
        // The refused URL opened no session.
        assertEquals(0, m_server.sessionConfigurations().size());
    }
}
