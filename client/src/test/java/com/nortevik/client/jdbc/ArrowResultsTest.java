/*
 * Runs queries over JDBC with different connection settings and checks that each way results can
 * arrive yields the same rows. The ways are Arrow batches with or without LZ4 compression, direct
 * results on or off, and the row-based path. The server's operationStatusCalls counter, inherited
 * through StandIn as m_server, is what shows whether the driver polled for status or sent
 * heartbeats. Each test snapshots the counter before acting and compares it afterwards. DML counts
 * are read with SupportsNumModifiedRows off, so they can only come from the DML result.
 */
package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/**
 * Issue 11: with the default settings of jdbc:databricks the stand-in answers with Arrow batches (LZ4 framed) and
 * direct results; DML counts from the DML result; the fetch heartbeat.
 */
class ArrowResultsTest extends StandIn
{
    /** Eleven rows of every type family and a row of NULLs, over three blocks of two-row batches. */
    @Test
    void arrowRowsOfEveryTypeFamily() throws Exception
    {
        // The whole check runs twice, with ArrowTimestampAsString 1 and 0, because both encodings
        // must decode to the same Timestamp. The assertion message names the setting that failed.
        for (String timestampAsString : new String[] {"1", "0"})
        {
            // The table holds 12 rows. With RowsFetchedPerBlock=5 they span three blocks of 5, 5
            // and 2 rows, and each block is cut into batches of at most 2 records.
            try (Connection c = connect("RowsFetchedPerBlock=5;spark.sql.execution.arrow.maxRecordsPerBatch=2"
                + ";ArrowTimestampAsString=" + timestampAsString); Statement s = c.createStatement())
            {
                // IF NOT EXISTS and the DELETE let the second pass reuse the table from the first.
                // Without the DELETE that pass would read 24 rows and fail at the NULL row check.
                s.executeUpdate("CREATE TABLE IF NOT EXISTS t (i INT, b BIGINT, s SMALLINT, y TINYINT, d DOUBLE,"
                    + " r REAL, m DECIMAL(10,2), f BOOLEAN, v VARCHAR(20), dt DATE, ts TIMESTAMP, bin VARBINARY(8),"
                    + " a INTEGER ARRAY)");
                s.executeUpdate("DELETE FROM t");
                // Every column is a formula of the range value "X" (1 to 11), and the assertions
                // below recompute the same formulas. For example, row 3 holds d 0.75, r 1.5, m
                // 3.75, f false, v "v3", date 2024-01-04, the bytes of "b3" and the array [3,4].
                s.executeUpdate("INSERT INTO t SELECT \"X\", \"X\" * 1000000000, \"X\", \"X\", \"X\" / 4.0, \"X\" / 2.0, \"X\" * 1.25,"
                    + " MOD(\"X\", 2) = 0, 'v' || \"X\", DATEADD(DAY, \"X\", DATE '2024-01-01'),"
                    + " DATEADD(DAY, \"X\", TIMESTAMP '2024-01-01 10:00:00.5'), STRINGTOUTF8('b' || \"X\"), ARRAY[\"X\", \"X\" + 1]"
                    + " FROM SYSTEM_RANGE(1, 11)");
                // Only i is named and it is NULL, so this row is NULL in all 13 columns. NULLS
                // LAST makes it the twelfth row read.
                s.executeUpdate("INSERT INTO t (i) VALUES (NULL)");
                try (ResultSet rs = s.executeQuery("SELECT * FROM t ORDER BY i NULLS LAST"))
                {
                    for (int n = 1; n <= 11; n++)
                    {
                        assertTrue(rs.next());
                        assertEquals(n, rs.getInt(1));
                        // At n = 11 the value is 11,000,000,000, beyond int range, so the BIGINT
                        // column is read at full width.
                        assertEquals(n * 1000000000L, rs.getLong(2));
                        assertEquals((short) n, rs.getShort(3));
                        assertEquals((byte) n, rs.getByte(4));
                        assertEquals(n / 4.0, rs.getDouble(5));
                        assertEquals(n / 2.0f, rs.getFloat(6));
                        // BigDecimal.equals also compares scale, so the expected value is built at
                        // scale 2 to match DECIMAL(10,2). For example, 4 × 1.25 must come back as
                        // 5.00.
                        assertEquals(new BigDecimal(n).multiply(new BigDecimal("1.25")).setScale(2), rs.getBigDecimal(7));
                        assertEquals(n % 2 == 0, rs.getBoolean(8));
                        assertEquals("v" + n, rs.getString(9));
                        assertEquals(Date.valueOf(LocalDate.of(2024, 1, 1).plusDays(n)), rs.getDate(10));
                        // The literal's .5 seconds is 500,000,000 nanoseconds, so the fraction
                        // must survive both timestamp encodings.
                        assertEquals(Timestamp.valueOf(LocalDateTime.of(2024, 1, 1, 10, 0, 0, 500_000_000).plusDays(n)),
                            rs.getTimestamp(11), "ArrowTimestampAsString=" + timestampAsString);
                        assertArrayEquals(("b" + n).getBytes(StandardCharsets.UTF_8), rs.getBytes(12));
                        // An array column reads as a string with no spaces, for example "[3,4]"
                        // for row 3.
                        assertEquals("[" + n + "," + (n + 1) + "]", rs.getString(13));
                    }
                    assertTrue(rs.next());
                    // getObject must return null, and wasNull must report it, for every column of
                    // the NULL row.
                    for (int i = 1; i <= 13; i++)
                    {
                        assertNull(rs.getObject(i));
                        assertTrue(rs.wasNull());
                    }
                    assertFalse(rs.next());
                }
            }
        }
    }

    /**
     * The same 3000 rows are read with LZ4 compression on and then off, and both passes must match
     * exactly.
     */
    @Test
    void lz4FramedAndPlainBatchesReadAlike() throws Exception
    {
        for (String lz4 : new String[] {"1", "0"})
        {
            try (Connection c = connect("EnableQueryResultLZ4Compression=" + lz4); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT \"X\", REPEAT('lz4 ', \"X\" % 50) FROM SYSTEM_RANGE(1, 3000)"))
            {
                // n counts the rows and is also the expected value of column 1, so the rows must
                // arrive in range order.
                long n = 0;
                while (rs.next())
                {
                    n++;
                    assertEquals(n, rs.getLong(1));
                    // "X" % 50 runs from 0 to 49, so some strings are empty; row 50, for example,
                    // expects "".
                    assertEquals("lz4 ".repeat((int) (n % 50)), rs.getString(2));
                }
                // The final count catches a result that ends early without any wrong value.
                assertEquals(3000, n);
            }
        }
    }

    /**
     * A short query's status, metadata and first rows come with ExecuteStatement: no status polls; the driver
     * fetches the rest once each. Without direct results and Arrow, the row-based path polls and reads the same.
     */
    @Test
    void directResultsThenTheRestAndTheRowPath() throws Exception
    {
        String query = "SELECT \"X\" FROM SYSTEM_RANGE(1, 10)";
        // The first setting keeps direct results and Arrow at their defaults and reads three rows
        // per block. The second turns both off, which sends the query down the row-based path.
        for (String settings : new String[] {"RowsFetchedPerBlock=3", "EnableArrow=0;EnableDirectResults=0"})
        {
            // The snapshot is taken before connecting, so only this pass's status calls are
            // counted.
            int polls = m_server.operationStatusCalls();
            try (Connection c = connect(settings); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(query))
            {
                for (int n = 1; n <= 10; n++)
                {
                    assertTrue(rs.next());
                    assertEquals(n, rs.getInt(1));
                }
                assertFalse(rs.next());
            }
            // The expected boolean is whether direct results are off. The first pass must leave
            // the count unchanged; the second must raise it.
            assertEquals(settings.contains("EnableDirectResults=0"), m_server.operationStatusCalls() > polls, settings);
        }
    }

    /** The count of a DML statement comes from its DML result when the operation status carries none. */
    @Test
    void dmlCountFromTheDmlResult() throws Exception
    {
        for (String dmlResult : new String[] {"1", "0"})
        {
            // SupportsNumModifiedRows=0 keeps the count out of the operation status, so
            // EnableDMLResult alone decides where a count can come from.
            try (Connection c = connect("SupportsNumModifiedRows=0;EnableDMLResult=" + dmlResult);
                Statement s = c.createStatement())
            {
                s.executeUpdate("CREATE TABLE IF NOT EXISTS u (k INT)");
                // With the DML result on, both statements report 3: the three inserted rows, then
                // the same three deleted. With it off, both report 0.
                int expected = "1".equals(dmlResult) ? 3 : 0;
                assertEquals(expected, s.executeUpdate("INSERT INTO u VALUES (1), (2), (3)"));
                // Deleting every row leaves u empty, so the second pass starts from an empty table
                // again.
                assertEquals(expected, s.executeUpdate("DELETE FROM u"));
            }
        }
    }

    /** While a result is open the heartbeat asks for its status; it stops when the result closes. */
    @Test
    void heartbeatWhileTheResultIsOpen() throws Exception
    {
        // RowsFetchedPerBlock=2 leaves rows of the 10 unread after the first next, so the result
        // stays open while the test waits.
        try (Connection c = connect("FetchHeartbeatInterval=100;RowsFetchedPerBlock=2");
            Statement s = c.createStatement())
        {
            ResultSet rs = s.executeQuery("SELECT \"X\" FROM SYSTEM_RANGE(1, 10)");
            assertTrue(rs.next());
            // Heartbeats are counted only after the first row has been read.
            int before = m_server.operationStatusCalls();
            Thread.sleep(450);
            // Over 450 ms with an interval of 100, at least two status calls are required, which
            // leaves room for slow scheduling. The failure message prints the count actually seen.
            assertTrue(m_server.operationStatusCalls() - before >= 2, "heartbeats: " + (m_server.operationStatusCalls() - before));
            rs.close();
            // After close, the count must not move during a 250 ms wait, which spans more than two
            // intervals.
            int closed = m_server.operationStatusCalls();
            Thread.sleep(250);
            assertEquals(closed, m_server.operationStatusCalls());
        }
    }

    @Test
    void errorPaths() throws Exception
    {
        // The lambda wraps both executeQuery and next, so the failure may surface in either. Only
        // the message prefix is fixed; the text after the colon varies.
        try (Connection c = connect("stubs.corruptArrowBatches=true"); Statement s = c.createStatement())
        {
            SQLException corrupt = assertThrows(SQLException.class, () -> s.executeQuery("SELECT 1").next());
            assertTrue(corrupt.getMessage().startsWith("[Databricks][JDBCDriver](51530) Cannot fetch rows: "),
                corrupt.getMessage());
        }
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            int polls = m_server.operationStatusCalls();
            // At "X" = 2 the divisor is zero, which gives SQLSTATE 22012. The status-call count is
            // unchanged, so the error came back with the execute call itself rather than through a
            // poll.
            SQLException server = assertThrows(SQLException.class,
                () -> s.executeQuery("SELECT 10 / (\"X\" - 2) FROM SYSTEM_RANGE(1, 3)"));
            assertEquals("22012", server.getSQLState(), server.getMessage());
            assertEquals(polls, m_server.operationStatusCalls());
        }
    }
}
