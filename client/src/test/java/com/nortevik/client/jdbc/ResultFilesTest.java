package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevik.stubs.HttpProxy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Issue 12: results downloaded from links (cloud fetch) against the stand-in: several files in parallel, LZ4 framed
 * or plain, through the proxy; expired links refreshed and failed downloads retried; downloads that keep failing or
 * never answer; a statement closed while its files download. No download thread outlives its connection.
 */
class ResultFilesTest extends StandIn
{
    /** 5000 rows in files of at most 700 rows, 2000 rows a fetch: eight files over three fetches. */
    private static final String FILES = "SslRequiredForQueryResultDownload=0;RowsFetchedPerBlock=2000"
        + ";spark.sql.execution.arrow.maxRecordsPerBatch=700;";

    /**
     * ORDER BY fixes the row order whatever order the files arrive in.
     */
    private static final String QUERY = "SELECT \"X\", 'row ' || \"X\" FROM SYSTEM_RANGE(1, 5000) ORDER BY 1";

    /** Reads the query's rows: complete, in order, once each. */
    private static void assertAllRows(Connection c) throws SQLException
    {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(QUERY))
        {
            // Exactly 5000 rows, then no more: a file read twice or skipped fails here.
            for (int n = 1; n <= 5000; n++)
            {
                assertTrue(rs.next(), "row " + n);
                assertEquals(n, rs.getInt(1));
                assertEquals("row " + n, rs.getString(2));
            }
            assertFalse(rs.next());
        }
    }

    private static Set<Thread> liveThreads()
    {
        // A copy, so later threads do not change the snapshot.
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** The threads started since the snapshot that keep the JVM alive (the download pool's), still running. */
    private static Set<Thread> leftRunning(Set<Thread> before)
    {
        Set<Thread> threads = liveThreads();
        threads.removeAll(before);
        // Only non-daemon threads count, because these keep the JVM alive.
        threads.removeIf(Thread::isDaemon);
        return threads;
    }

    @Test
    void severalFilesDownloadedInParallel() throws Exception
    {
        // This proxy demands these credentials.
        HttpProxy proxy = new HttpProxy("proxyuser", "proxypass");
        String plainThroughProxy = "EnableQueryResultLZ4Compression=0;UseProxy=1;ProxyHost=127.0.0.1;ProxyPort="
            + proxy.start(0) + ";ProxyAuth=1;ProxyUid=proxyuser;ProxyPwd=proxypass";
        try
        {
            // The first run uses the default settings. The second downloads plain files through
            // the authenticating proxy.
            for (String settings : new String[] {"", plainThroughProxy})
            {
                try (Connection c = connect(FILES + settings))
                {
                    assertAllRows(c);
                }
            }
            // the eight files besides the handful of Thrift calls
            assertTrue(proxy.forwarded() >= 8 + 5, "forwarded " + proxy.forwarded());
        }
        finally
        {
            proxy.stop();
        }
    }

    /** Link 2 comes expired, and the download of link 3 fails once: each time the links are fetched again. */
    @Test
    void expiredLinkRefreshedAndFailedDownloadRetried() throws Exception
    {
        // Each hook must still end with every row read once.
        for (String hook : new String[] {"stubs.expiredLinks=2", "stubs.failedDownloads=3"})
        {
            try (Connection c = connect(FILES + hook))
            {
                assertAllRows(c);
            }
        }
    }

    @Test
    void downloadsThatKeepFailingOrNeverAnswer() throws Exception
    {
        Set<Thread> before = liveThreads();
        // Downloads 1 to 100 all fail, and after 2 retries the read gives up with 51705.
        try (Connection c = connect(FILES + "stubs.failedDownloads=1-100;MaxConsecutiveResultFileDownloadRetries=2"))
        {
            SQLException e = assertThrows(SQLException.class, () -> assertAllRows(c));
            assertTrue(e.getMessage().matches("\\[Databricks\\]\\[JDBCDriver\\]\\(51705\\) Download of result file"
                + " http://127\\.0\\.0\\.1:\\d+/storage/\\w+ failed after 2 retries;"
                + " see MaxConsecutiveResultFileDownloadRetries\\."), e.getMessage());
        }
        long start = System.nanoTime();
        // A 60 s delay against a 1 s timeout with no retries makes the first download time out.
        try (Connection c = connect(FILES + "stubs.downloadDelay=60000;ResultFileDownloadTimeout=1"
            + ";MaxConsecutiveResultFileDownloadRetries=0"))
        {
            SQLException e = assertThrows(SQLException.class, () -> assertAllRows(c));
            // This message shows the link as ***, where 51705 shows it in full.
            assertEquals("[Databricks][JDBCDriver](51710) Download of result file *** timed out after 1 seconds;"
                + " see ResultFileDownloadTimeout.", e.getMessage());
        }
        // The timeout ends the wait well before the 60 s delay.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10));
        // Closing both connections left no download thread running.
        assertEquals(Set.of(), leftRunning(before));
    }

    /** The statement closes while its files still download; the connection goes on, and its close ends the pool. */
    @Test
    void statementClosedWhileFilesDownload() throws Exception
    {
        Set<Thread> before = liveThreads();
        // With 300 ms per file and only 2 threads, downloads are still running when the statement
        // closes after its first row.
        try (Connection c = connect(FILES + "stubs.downloadDelay=300;MaxDownloadThreads=2"))
        {
            try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(QUERY))
            {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            }
            // The connection still serves a new statement.
            try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT 6 * 7"))
            {
                assertTrue(rs.next());
                assertEquals(42, rs.getInt(1));
                assertFalse(rs.next());
            }
        }
        assertEquals(Set.of(), leftRunning(before));
    }
}
