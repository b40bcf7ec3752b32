/*
 * Runs PUT, GET and REMOVE of volume files as ordinary statements against the stub server's
 * storage, with local files in a temporary folder. PUT copies a local file to a volume path, GET
 * copies it back, and REMOVE deletes it, so a file that is put and then got must come back byte
 * for byte. StagingAllowedLocalPaths lists the local folders that PUT and GET may touch. Settings
 * named stubs. change how the server answers, which drives the error paths; each error is matched
 * on the driver's full message.
 */
package com.nortevik.client.jdbc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 13: PUT, GET and REMOVE of Unity Catalog volume files run as statements; the driver carries them out against
 * the stand-in's storage within StagingAllowedLocalPaths.
 */
class StagingTest extends StandIn
{
    /**
     * Volume path prefix. File names are appended to it directly, so it ends in a slash.
     */
    private static final String VOLUME = "/Volumes/main/default/vol/";

    @TempDir
    Path m_dir;

    /**
     * Matches the whole message after the driver's prefix, so the error number in parentheses is
     * part of the text passed in.
     */
    private static void assertError(String message, Statement s, String sql)
    {
        SQLException e = assertThrows(SQLException.class, () -> s.execute(sql));
        assertEquals("[Databricks][JDBCDriver]" + message, e.getMessage());
    }

    @Test
    void putGetRemoveCycle() throws Exception
    {
        byte[] text = "hello volumes\n".getBytes(UTF_8);
        byte[] binary = new byte[300_000];
        // A fixed seed gives the same bytes on every run, so the round trip is checked on
        // arbitrary binary data as well as on text.
        new Random(13).nextBytes(binary);
        Files.write(m_dir.resolve("hello.txt"), text);
        Files.write(m_dir.resolve("data.bin"), binary);
        try (Connection c = connect("StagingAllowedLocalPaths=" + m_dir); Statement s = c.createStatement())
        {
            s.execute("PUT '" + m_dir.resolve("hello.txt") + "' INTO '" + VOLUME + "hello.txt'");
            // data.bin first gets the text content, so the next PUT with OVERWRITE replaces an
            // existing file. The GET then proves the replacement by returning the binary content.
            s.execute("PUT '" + m_dir.resolve("hello.txt") + "' INTO '" + VOLUME + "data.bin'");
            s.execute("PUT '" + m_dir.resolve("data.bin") + "' INTO '" + VOLUME + "data.bin' OVERWRITE");
            s.execute("GET '" + VOLUME + "hello.txt' TO '" + m_dir.resolve("hello2.txt") + "'");
            s.execute("GET '" + VOLUME + "data.bin' TO '" + m_dir.resolve("data2.bin") + "'");
            assertArrayEquals(text, Files.readAllBytes(m_dir.resolve("hello2.txt")));
            assertArrayEquals(binary, Files.readAllBytes(m_dir.resolve("data2.bin")));
            // After REMOVE the server no longer has the file, so GET gets HTTP 404 and the driver
            // reports it as error 51725.
            s.execute("REMOVE '" + VOLUME + "data.bin'");
            assertError("(51725) Staging operation failed: GET returned HTTP status 404.", s,
                "GET '" + VOLUME + "data.bin' TO '" + m_dir.resolve("data3.bin") + "'");
        }
    }

    @Test
    void stagingErrors() throws Exception
    {
        Path local = Files.write(m_dir.resolve("a.txt"), "a".getBytes(UTF_8));
        // GET writes back to the same local file that PUT reads, so both need the folder to be
        // allowed.
        String put = "PUT '" + local + "' INTO '" + VOLUME + "a.txt' OVERWRITE";
        String get = "GET '" + VOLUME + "a.txt' TO '" + local + "'";
        String paths = "(51730) Staging operations need StagingAllowedLocalPaths to allow the local path.";
        // Two allowed folders separated by a comma. The first does not hold the file, so the check
        // must look past it to the second.
        try (Connection c = connect("StagingAllowedLocalPaths=" + m_dir.resolve("other") + "," + m_dir);
            Statement s = c.createStatement())
        {
            s.execute(put);
        }
        // Only a folder that does not contain the file is allowed, so GET is refused with 51730.
        try (Connection c = connect("StagingAllowedLocalPaths=" + m_dir.resolve("other")); Statement s = c.createStatement())
        {
            assertError(paths, s, get);
        }
        // This stub setting makes the server send staging details that the driver finds
        // insufficient to build the HTTP request. No local path is set, and REMOVE needs none.
        try (Connection c = connect("stubs.stagingColumns=2"); Statement s = c.createStatement())
        {
            assertError("(51725) Staging operation failed: Staging operation details are not sufficient to send the"
                + " HTTP request .", s, "REMOVE '" + VOLUME + "a.txt'");
        }
        // With expired links the storage answers the PUT with 403, which the driver reports with
        // the HTTP method and status.
        try (Connection c = connect("StagingAllowedLocalPaths=" + m_dir + ";stubs.expiredLinks=1");
            Statement s = c.createStatement())
        {
            assertError("(51725) Staging operation failed: PUT returned HTTP status 403.", s, put);
        }
        // REMOVE needs no local path; PUT and GET do
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            assertError(paths, s, put);
            // The first REMOVE deletes the file the earlier successful PUT left; the second finds
            // nothing and gets 404.
            s.execute("REMOVE '" + VOLUME + "a.txt'");
            assertError("(51725) Staging operation failed: REMOVE returned HTTP status 404.", s,
                "REMOVE '" + VOLUME + "a.txt'");
        }
    }
}
