/*
 * Checks that connections report their operations as JSON events to the stub server's telemetry
 * endpoint, reached over a TLS listener with a trust store the server writes before each test.
 * Each test runs three statements on one connection, the last of which fails, then inspects the
 * batches the server received and whether a thread named Telemetry is alive. The expected four
 * events are the connection opening plus the three statements. The endpoint's answer is switched
 * between success, failure and none to show that statements neither fail nor wait on telemetry.
 */
package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 17: a connection reports its operations to the stand-in's telemetry endpoint (over its HTTPS listener)
 * in batches; a failing or silent endpoint does not touch the statements; telemetry off sends nothing.
 */
class TelemetryTest extends StandIn
{
    @TempDir
    Path m_dir;

    /**
     * Base URL with TLS, a socket timeout and telemetry on. Tests append their settings after
     * these.
     */
    private String m_url;

    @BeforeEach
    void startHttps() throws Exception
    {
        Path trustStore = m_dir.resolve("trust.p12");
        m_server.writeTrustStore(trustStore, "changeit");
        // The TLS listener serves the HTTP port, and the host localhost matches the server's
        // certificate.
        m_url = "jdbc:databricks://localhost:" + m_server.startTls(0, m_server.port())
            + "/default;transportMode=http;httpPath=cliservice;AuthMech=3;UID=token;PWD=" + TOKEN + ";SSLTrustStore="
            + trustStore + ";SSLTrustStorePwd=changeit;SSLTrustStoreType=PKCS12;SocketTimeOut=2;EnableTelemetry=1";
    }

    @Test
    void statementsAndErrorsAreReportedInBatches() throws Exception
    {
        // A batch size of 2 with four events means at least two batches. The user agent entry must
        // appear in the context of every event.
        runThreeStatements(";TelemetryBatchSize=2;UserAgentEntry=TelemetryTest", true);
        List<JsonNode> events = new ArrayList<JsonNode>();
        for (List<String> batch : m_server.telemetry().batches())
        {
            assertTrue(batch.size() <= 2, batch.toString());
            for (String event : batch)
            {
                JsonNode node = new ObjectMapper().readTree(event);
                assertEquals("TelemetryTest", node.at("/context/client_context/user_agent").asText());
                // Only the driver-log part of each event is kept, in arrival order, which the
                // indices below rely on: open, update, query, error.
                events.add(node.at("/entry/sql_driver_log"));
            }
        }
        assertEquals(4, events.size(), events.toString());
        JsonNode open = events.get(0);
        // The first event is the session opening, tagged Initial Configuration, and it names the
        // auth mechanism UIDPWD for AuthMech=3.
        assertEquals("Initial Configuration", open.get("sql_statement_id").asText());
        assertEquals("TelemetryTest", open.at("/system_configuration/client_app_name").asText());
        assertEquals("UIDPWD", open.at("/driver_connection_params/auth_mech").asText());
        for (JsonNode event : events)
        {
            // All four events must share the opening event's session id and report a non-negative
            // latency.
            assertEquals(open.get("session_id"), event.get("session_id"));
            assertTrue(event.get("operation_latency_ms").asLong() >= 0);
        }
        assertEquals("UPDATE", events.get(1).at("/sql_operation/statement_type").asText());
        assertEquals("QUERY", events.get(2).at("/sql_operation/statement_type").asText());
        assertEquals("URL_BASED_SET", events.get(2).at("/sql_operation/execution_result").asText());
        // The update and the query must carry different statement ids.
        assertNotEquals(events.get(1).get("sql_statement_id"), events.get(2).get("sql_statement_id"));
        // The failing query's event carries the driver's error number 51500 and the missing
        // table's name in its message.
        assertEquals("51500", events.get(3).at("/error_info/error_name").asText());
        assertTrue(events.get(3).at("/error_info/error_message").asText().contains("missing"));
    }

    @Test
    void failingOrSilentEndpointNeitherFailsNorSlowsStatements() throws Exception
    {
        // A 500 answer must not fail any statement. With a batch size of 1, each of the four
        // events is still posted as its own batch.
        m_server.telemetry().answer(500);
        runThreeStatements(";TelemetryBatchSize=1", true);
        assertEquals(4, m_server.telemetry().batches().size());

        // answer(0) leaves requests unanswered. The loop below polls up to 100 times, 30 ms apart,
        // until the count moves past the four batches from the earlier run.
        m_server.telemetry().answer(0);
        try (Connection conn = DriverManager.getConnection(m_url + ";TelemetryBatchSize=1");
            Statement stmt = conn.createStatement())
        {
            // The telemetry thread posts the open-session event, which the endpoint holds unanswered.
            for (int i = 0; i < 100 && 4 == m_server.telemetry().batches().size(); i++)
            {
                Thread.sleep(30);
            }
            assertEquals(5, m_server.telemetry().batches().size());
            long start = System.nanoTime();
            stmt.executeQuery("SELECT 1").close();
            // The query must finish within 1 s while the telemetry post is still held, which shows
            // the statement did not wait on it.
            assertTrue(System.nanoTime() - start < 1_000_000_000L, "the statement waited for telemetry");
            // Answering 200 lets the held request complete before the connection closes.
            m_server.telemetry().answer(200);
        }
        // The telemetry thread is gone once the connection has closed.
        assertFalse(telemetryThreadAlive());
    }

    @Test
    void telemetryOffBySettingOrFeatureFlagSendsNothing() throws Exception
    {
        // With EnableTelemetry=0 no telemetry thread runs during the connection.
        runThreeStatements(";EnableTelemetry=0", false);
        // The server's feature flag now turns telemetry off while the setting leaves it on.
        m_server.telemetry().enabled(false);
        // The thread stays to read the flag again when its TTL has passed.
        runThreeStatements("", true);
        // Both runs together sent no batch at all.
        assertTrue(m_server.telemetry().batches().isEmpty());
    }

    @Test
    void oauthTokenIsHandedOnToTelemetry() throws Exception
    {
        // Registers an OAuth client. AuthMech=11 with Auth_Flow=1 then gets a token from the
        // server's token endpoint over plain HTTP.
        m_server.auth().client("app", "s3cret");
        runThreeStatements(";AuthMech=11;Auth_Flow=1;Auth_Client_ID=app;Auth_Client_Secret=s3cret;OAuth2TokenEndpoint="
            + "http://127.0.0.1:" + m_server.port() + "/oidc/v1/token", true);
        // All four events must arrive, counted across batches because no batch size is set.
        assertEquals(4, m_server.telemetry().batches().stream().mapToInt(List::size).sum());
    }

    /** Runs three statements, the last one failing, and closes the connection, which ends the telemetry thread. */
    private void runThreeStatements(String settings, boolean telemetryThread) throws SQLException
    {
        try (Connection conn = DriverManager.getConnection(m_url + settings); Statement stmt = conn.createStatement())
        {
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS t (i INT)");
            stmt.executeQuery("SELECT COUNT(*) FROM t").close();
            assertThrows(SQLException.class, () -> stmt.executeQuery("SELECT * FROM missing"));
            // Checked while the connection is still open: the thread is alive exactly when the
            // caller expects it.
            assertEquals(telemetryThread, telemetryThreadAlive());
        }
        assertFalse(telemetryThreadAlive());
    }

    private static boolean telemetryThreadAlive()
    {
        // Finds the thread by the name Telemetry among all threads the JVM reports.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "Telemetry".equals(t.getName()) && t.isAlive());
    }
}
