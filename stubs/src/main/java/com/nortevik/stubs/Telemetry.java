package com.nortevik.stubs;

import com.nortevik.client.jdbc42.internal.fasterxml.jackson.core.JsonProcessingException;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.JsonNode;
import com.nortevik.client.jdbc42.internal.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in server for tests and tries, not the product: the telemetry service of the HTTP listener
 * (served over HTTPS by the TLS listener in front of it). It answers the driver's feature-flag request (GET
 * /api/2.0/connector-service/feature-flags/...) with its telemetry flag, and takes the event batches POSTed to
 * /telemetry-ext, answering how many events parsed; both need credentials the Thrift endpoint takes (its token
 * as Bearer). It keeps every batch received for a test to read back. Test hooks: {@link #enabled} switches the flag off, {@link #answer} makes
 * /telemetry-ext answer with an HTTP error or not at all.
 */
public final class Telemetry {
    static final String FLAG = "databricks.partnerplatform.clientConfigsFeatureFlags.enableTelemetryForJdbc";

    private static final ObjectMapper JSON = new ObjectMapper();

    private final StubServer m_server;
    private final List<List<String>> m_batches = new CopyOnWriteArrayList<>();
    private volatile boolean m_enabled = true;
    private int m_answer = 200;

    Telemetry(StubServer server, HttpServer http) {
        m_server = server;
        http.createContext("/api/2.0/connector-service/feature-flags/", this::serveFlags);
        http.createContext("/telemetry-ext", this::serveEvents);
    }

    /** Turns the telemetry feature flag on or off (on unless set). */
    public Telemetry enabled(boolean enabled) {
        m_enabled = enabled;
        return this;
    }

    /**
     * The HTTP status /telemetry-ext answers with (200 unless set); 0: it holds the requests unanswered until this
     * is set again (or the server stops).
     */
    public synchronized Telemetry answer(int status) {
        m_answer = status;
        notifyAll();
        return this;
    }

    /** The batches POSTed to /telemetry-ext with the token, each the list of its events (JSON texts). */
    public List<List<String>> batches() {
        return m_batches;
    }

    private void serveFlags(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (null != m_server.authenticate(exchange)) {
                StubServer.reply(exchange, 200, "application/json", JSON.writeValueAsBytes(Map.of("flags",
                        List.of(Map.of("name", FLAG, "value", String.valueOf(m_enabled))), "ttl_seconds", 900)));
            }
        }
    }

    private void serveEvents(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (null == m_server.authenticate(exchange)) {
                return;
            }
            List<String> events = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            for (JsonNode event : JSON.readTree(exchange.getRequestBody()).path("protoLogs")) {
                events.add(event.asText());
                try {
                    JSON.readTree(event.asText());
                } catch (JsonProcessingException e) {
                    errors.add(e.getOriginalMessage());
                }
            }
            m_batches.add(events);
            synchronized (this) {
                while (0 == m_answer) {
                    wait();
                }
            }
            StubServer.reply(exchange, m_answer, "application/json", 200 != m_answer
                    ? "{}".getBytes(StandardCharsets.UTF_8)
                    : JSON.writeValueAsBytes(Map.of("numProtoSuccess", events.size() - errors.size(), "errors", errors)));
        } catch (InterruptedException e) {
            // The server stops.
        }
    }
}
