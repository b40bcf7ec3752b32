/*
 * Drives ordinary statements through DriverManager against the H2 database behind the stub server.
 * It covers type conversion in row-based results, update counts and the execute and getMoreResults
 * cycle, fetch-block sizes and row caps, ending a running query by cancel, timeout or close, and
 * the error messages and SQL states the driver reports. The tests use H2 features to see inside
 * the server. Lazy execution plus a division by zero at a known row shows how many rows each fetch
 * brought, and H2's session table shows whether a query still runs. Each test gets a fresh
 * database from the base class, so tables can be created freely.
 */
package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.SQLTimeoutException;
import java.sql.Types;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Issue 4: statements through DriverManager against the stand-in server's H2 database. */
class StatementTest extends StandIn
{
    /**
     * One column per type checked below, in the order the expected-types array follows.
     */
    private static final String TYPES_TABLE = "CREATE TABLE t (i INT, b BIGINT, s SMALLINT, y TINYINT, d DOUBLE,"
        + " r REAL, m DECIMAL(10,2), f BOOLEAN, v VARCHAR(20), dt DATE, ts TIMESTAMP, tm TIME, bin VARBINARY(8))";

    /** Row-based results (ArrowResultsTest reads every type from Arrow batches). */
    @Test
    void queryConvertsEveryType() throws Exception
    {
        // EnableArrow=0 keeps results in rows rather than Arrow batches, so this test covers the
        // row path only.
        try (Connection c = connect("EnableArrow=0"); Statement s = c.createStatement())
        {
            s.executeUpdate(TYPES_TABLE);
            // Non-ASCII text, a leap day and a fractional second exercise encoding and temporal
            // conversion; the binary bytes must come back unchanged.
            s.executeUpdate("INSERT INTO t VALUES (7, 9000000000, 300, 12, 2.5, 1.25, 12345.67, TRUE, 'héllo',"
                + " DATE '2024-02-29', TIMESTAMP '2024-02-29 13:14:15.5', TIME '13:14:15', X'48C3A9')");
            // A second row of all nulls, for the null-handling checks below.
            s.executeUpdate("INSERT INTO t VALUES (NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,"
                + " NULL, NULL)");
            // NULLS LAST fixes the order: the row with values comes first and the all-null row
            // second.
            try (ResultSet rs = s.executeQuery("SELECT * FROM t ORDER BY i NULLS LAST"))
            {
                assertTrue(rs.next());
                assertEquals(7, rs.getInt(1));
                assertEquals("7", rs.getString("i"));
                assertEquals(9000000000L, rs.getLong(2));
                assertEquals((short) 300, rs.getShort(3));
                assertEquals((byte) 12, rs.getByte(4));
                assertEquals(2.5, rs.getDouble(5));
                assertEquals(1.25f, rs.getFloat(6));
                assertEquals(new BigDecimal("12345.67"), rs.getBigDecimal(7));
                assertTrue(rs.getBoolean(8));
                assertEquals("héllo", rs.getString(9));
                assertEquals(Date.valueOf("2024-02-29"), rs.getDate(10));
                assertEquals(Date.valueOf("2024-02-29"), rs.getObject(10, Date.class));
                assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.5"), rs.getTimestamp(11));
                assertEquals(Time.valueOf("13:14:15"), rs.getTime(12));
                assertArrayEquals(new byte[] {0x48, (byte) 0xC3, (byte) 0xA9}, rs.getBytes(13));
                assertFalse(rs.wasNull());
                assertEquals(Integer.valueOf(7), rs.getObject(1));
                assertEquals(Long.valueOf(9000000000L), rs.getObject(2, Long.class));
                assertEquals(300, rs.getObject(3, Integer.class));
                // Asking for the primitive int.class still yields the boxed value 300.
                assertEquals(300, rs.getObject(3, int.class));
                assertEquals(new BigDecimal("12345.67"), rs.getObject("m"));
                // findColumn matches labels without regard to case, so BIN finds column bin at
                // index 13.
                assertEquals(13, rs.findColumn("BIN"));

                assertTrue(rs.next());
                for (int i = 1; i <= 13; i++)
                {
                    assertNull(rs.getObject(i));
                    assertTrue(rs.wasNull());
                }
                // On a null INT, getInt returns 0 and getBoolean returns false, so only wasNull
                // tells them apart from real values.
                assertEquals(0, rs.getInt(1));
                assertTrue(rs.wasNull());
                assertFalse(rs.getBoolean(8));
                assertNull(rs.getString(9));
                assertFalse(rs.next());

                // Metadata is read after the cursor has passed the last row, so it must not depend
                // on a current row.
                ResultSetMetaData md = rs.getMetaData();
                assertEquals(13, md.getColumnCount());
                assertEquals("dt", md.getColumnName(10));
                assertEquals("ts", md.getColumnLabel(11));
                // Expected JDBC type for each column in table order. The TIME column tm is
                // expected as VARCHAR, and VARBINARY as BINARY.
                int[] types = {Types.INTEGER, Types.BIGINT, Types.SMALLINT, Types.TINYINT, Types.DOUBLE, Types.REAL,
                    Types.DECIMAL, Types.BOOLEAN, Types.VARCHAR, Types.DATE, Types.TIMESTAMP, Types.VARCHAR,
                    Types.BINARY};
                for (int i = 1; i <= 13; i++)
                {
                    // The column name is the failure message, so a mismatch names the column.
                    assertEquals(types[i - 1], md.getColumnType(i), md.getColumnName(i));
                }
                assertEquals("DECIMAL", md.getColumnTypeName(7));
                // DECIMAL(10,2) gives precision 10 and scale 2, and VARCHAR(20) gives precision
                // 20.
                assertEquals(10, md.getPrecision(7));
                assertEquals(2, md.getScale(7));
                assertEquals(20, md.getPrecision(9));
                assertEquals(ResultSetMetaData.columnNullable, md.isNullable(1));
            }
        }
    }

    @Test
    void updateCountsAndExecute() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            // CREATE returns 0. The multi-row INSERT counts each row, giving 3. The UPDATE matches
            // k=2 and k=3, giving 2.
            assertEquals(0, s.executeUpdate("CREATE TABLE u (k INT, v VARCHAR(10))"));
            assertEquals(3, s.executeUpdate("INSERT INTO u VALUES (1, 'a'), (2, 'b'), (3, 'c')"));
            assertEquals(2, s.executeUpdate("UPDATE u SET v = 'z' WHERE k >= 2"));
            // execute returns false for DML, and the count is read through getUpdateCount.
            // getMoreResults then moves past it, and -1 means there are no more results.
            assertFalse(s.execute("DELETE FROM u WHERE k = 3"));
            assertEquals(1, s.getUpdateCount());
            assertNull(s.getResultSet());
            assertFalse(s.getMoreResults());
            assertEquals(-1, s.getUpdateCount());

            // For a query, execute returns true and the update count is -1. Rows read a, then z,
            // because k=2 was set to z and k=3 was deleted.
            assertTrue(s.execute("SELECT v FROM u ORDER BY k"));
            assertEquals(-1, s.getUpdateCount());
            ResultSet rs = s.getResultSet();
            assertTrue(rs.next());
            assertEquals("a", rs.getString(1));
            assertTrue(rs.next());
            assertEquals("z", rs.getString(1));
            assertFalse(rs.next());
            // Moving past the last result closes the current result set, as the JDBC default
            // CLOSE_CURRENT_RESULT requires.
            assertFalse(s.getMoreResults());
            assertTrue(rs.isClosed());
            assertNull(s.getResultSet());
            assertEquals(-1, s.getUpdateCount());

            // closeOnCompletion: the result sets the statement closes itself do not close it; the user's close does.
            s.closeOnCompletion();
            // getMoreResults closes this result set, which counts as the statement's own doing, so
            // the statement stays open.
            assertTrue(s.execute("SELECT v FROM u"));
            assertFalse(s.getMoreResults());
            // The next executeQuery closes last, again without closing the statement. Only the
            // user's explicit close of the newest result set triggers closeOnCompletion.
            ResultSet last = s.executeQuery("SELECT v FROM u");
            s.executeQuery("SELECT k FROM u").close();
            assertTrue(last.isClosed());
            assertTrue(s.isClosed());
        }
    }

    /**
     * Blocks: the server runs the query lazily and fails on row 25, so the rows the client reads before the
     * error tell the size of the blocks it fetched.
     */
    @Test
    void fetchesInBlocksAndCapsRows() throws Exception
    {
        // The second column divides by X-25, so H2 raises division by zero when it reaches row 25.
        // The rows read before the error are therefore the rows in the full blocks fetched before
        // the block holding row 25.
        String query = "SELECT \"X\", 10 / (\"X\" - 25) FROM SYSTEM_RANGE(1, 30)";
        // SetFetchSizeTakesPrecedence=0 lets RowsFetchedPerBlock=10 win over setFetchSize(7).
        // Blocks 1-10 and 11-20 arrive cleanly, and the block 21-30 fails, so 20 rows are read.
        try (Connection c = connect("RowsFetchedPerBlock=10;SetFetchSizeTakesPrecedence=0");
            Statement s = c.createStatement())
        {
            // Lazy execution makes H2 compute rows as they are fetched, so the error comes with
            // the block holding row 25 rather than before any row.
            s.execute("SET LAZY_QUERY_EXECUTION TRUE");
            s.setFetchSize(7);
            assertEquals(20, rowsBeforeError(s.executeQuery(query)));
        }
        try (Connection c = connect("RowsFetchedPerBlock=10");
            Statement s = c.createStatement())
        {
            s.execute("SET LAZY_QUERY_EXECUTION TRUE");
            // With the default precedence and no fetch size set, blocks stay at 10 rows, so again
            // 20 rows are read.
            assertEquals(20, rowsBeforeError(s.executeQuery(query)));
            s.setFetchSize(7);
            // Now the fetch size of 7 takes precedence. Blocks 1-7, 8-14 and 15-21 succeed, and
            // the block 22-28 holds row 25 and fails, so 21 rows are read.
            assertEquals(21, rowsBeforeError(s.executeQuery(query)));

            // setMaxRows(12) caps 30 rows at 12, and the loop checks they arrive in order starting
            // at 1.
            s.setMaxRows(12);
            try (ResultSet rs = s.executeQuery("SELECT \"X\" FROM SYSTEM_RANGE(1, 30)"))
            {
                int n = 0;
                while (rs.next())
                {
                    assertEquals(++n, rs.getInt(1));
                }
                assertEquals(12, n);
            }
        }
    }

    private static int rowsBeforeError(ResultSet rs)
    {
        // A one-element array, because the lambda may only capture effectively final variables but
        // must count.
        int[] n = {0};
        SQLException e = assertThrows(SQLException.class, () ->
        {
            while (rs.next())
            {
                assertEquals(++n[0], rs.getInt(1));
            }
        });
        // 22012 is the SQL state for division by zero, so any other failure fails the test and
        // shows its message.
        assertEquals("22012", e.getSQLState(), e.getMessage());
        return n[0];
    }

    /** Cancel, query timeout and close each end the running query on the server, as H2's session list shows. */
    @Test
    @Timeout(30)
    void cancelTimeoutAndCloseEndTheServerQuery() throws Exception
    {
        // A cross join of two 100,000-row ranges, 10^10 pairs, runs long enough to be watched. Its
        // alias longrun is what the session query looks for.
        String longQuery = "SELECT SUM(a.\"X\" * b.\"X\") AS longrun FROM SYSTEM_RANGE(1, 100000) a,"
            + " SYSTEM_RANGE(1, 100000) b";
        // A second connection watches the server, because the first is busy with the query.
        try (Connection c = connect(); Connection other = connect(); Statement watch = other.createStatement())
        {
            Statement s = c.createStatement();
            ExecutorService pool = Executors.newSingleThreadExecutor();
            // The query runs on a pool thread, so this thread can cancel it while it runs.
            Future<?> run = pool.submit(() -> s.executeQuery(longQuery));
            // Waiting until the query runs ensures the cancel hits a running query rather than one
            // not yet started.
            awaitRunning(watch, true);
            s.cancel();
            ExecutionException e = assertThrows(ExecutionException.class, () -> run.get(5, TimeUnit.SECONDS));
            assertTrue(e.getCause() instanceof SQLException, String.valueOf(e.getCause()));
            // Seeing an error on the client is not enough: the query must also leave H2's
            // sessions.
            awaitRunning(watch, false);

            // A 1 s timeout must end the query within 4 s with SQLTimeoutException, and the server
            // must stop it too.
            s.setQueryTimeout(1);
            long start = System.nanoTime();
            SQLException timeout = assertThrows(SQLException.class, () -> s.executeQuery(longQuery));
            assertTrue(timeout instanceof SQLTimeoutException, String.valueOf(timeout));
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(4));
            awaitRunning(watch, false);

            // A timeout of 0 means no limit, so only the close ends the third run.
            s.setQueryTimeout(0);
            Future<?> closed = pool.submit(() -> s.executeQuery(longQuery));
            awaitRunning(watch, true);
            s.close();
            awaitRunning(watch, false);
            assertThrows(ExecutionException.class, () -> closed.get(5, TimeUnit.SECONDS));
            pool.shutdown();
        }
    }

    /** Waits (up to 3 s) until H2 is running the long query in some session, or is running it in none. */
    private static void awaitRunning(Statement watch, boolean running) throws Exception
    {
        // Deadline 3 s from now; after it, the assertion below fails the test.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(3);
        while (true)
        {
            try (ResultSet rs = watch.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"
                + " WHERE EXECUTING_STATEMENT LIKE '%long' || 'run%'"))
            {
                rs.next();
                // Returns once the presence of a matching session equals the wanted state.
                if ((rs.getInt(1) > 0) == running)
                {
                    return;
                }
            }
            assertTrue(System.nanoTime() < end, running ? "query did not start" : "query still runs on the server");
            // Polls every 50 ms until the deadline.
            Thread.sleep(50);
        }
    }

    @Test
    void errorPaths() throws Exception
    {
        try (Connection c = connect())
        {
            Statement s = c.createStatement();
            SQLException bad = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM nosuch"));
            // 42S04 is the server's SQL state passed through. The message carries the server's
            // code 42104, the state and the SQL text.
            assertEquals("42S04", bad.getSQLState());
            assertTrue(bad.getMessage().startsWith("[Databricks][JDBCDriver](51500) Error from the server, code 42104,"
                + " SQL state 42S04, in SELECT * FROM nosuch: Table \"nosuch\" not found"), bad.getMessage());
            try (Connection own = connect("UseSqlStateFromServer=0"))
            {
                // With UseSqlStateFromServer=0 the driver puts its general state HY000 in place of
                // the server's.
                SQLException driverState = assertThrows(SQLException.class,
                    () -> own.createStatement().executeQuery("SELECT * FROM nosuch"));
                assertEquals("HY000", driverState.getSQLState());
            }

            ResultSet rs = s.executeQuery("SELECT 'abc' AS word, 1 AS one");
            assertTrue(rs.next());
            // The query has only two columns, so index 3 is out of range.
            SQLException range = assertThrows(SQLException.class, () -> rs.getString(3));
            assertEquals("HY002 [Databricks][JDBC](10190) Column index out of range: 3.", range.getSQLState() + " " + range.getMessage());
            SQLException label = assertThrows(SQLException.class, () -> rs.findColumn("nosuch"));
            assertEquals("HY000 [Databricks][JDBC](10200) Invalid column name: nosuch.", label.getSQLState() + " " + label.getMessage());
            // 'abc' cannot be read as an int, which gives the conversion state 07006.
            SQLException nan = assertThrows(SQLException.class, () -> rs.getInt("word"));
            assertEquals("07006 [Databricks][JDBC](10220) Cannot get column 1 as type int.", nan.getSQLState() + " " + nan.getMessage());
            rs.close();
            // Calls on a closed result set and on a closed statement must fail with the driver's
            // own messages.
            SQLException closedRs = assertThrows(SQLException.class, () -> rs.next());
            assertEquals("HY000 [Databricks][JDBC](11150) Result set has been closed.", closedRs.getSQLState() + " " + closedRs.getMessage());
            s.close();
            SQLException closed = assertThrows(SQLException.class, () -> s.executeQuery("SELECT 1"));
            assertEquals("HY000 [Databricks][JDBC](11160) Statement has been closed.", closed.getSQLState() + " " + closed.getMessage());
        }
    }
}
