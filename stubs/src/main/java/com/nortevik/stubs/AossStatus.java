package com.nortevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in server for tests and tries, not the product: the AlwaysOnSQL (AOSS) status endpoint,
 * {@code GET /status/json}, which names one running server: {@code {"services":[{"connection_address":host,
 * "port":port,"status":1}]}}. It names the stand-in that serves it unless told another ({@link #names}), and asks
 * for the credentials the stand-in's Thrift endpoint takes (HTTP Basic with its user and password, or "token" and
 * its token), when either is set.
 */
public final class AossStatus implements HttpHandler {
    private final StubServer m_server;
    private volatile String m_host;
    private volatile int m_port;

    AossStatus(StubServer server, String host, int port) {
        m_server = server;
        names(host, port);
    }

    /** Names the server at host and port as the running one. */
    public void names(String host, int port) {
        m_host = host;
        m_port = port;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (null != m_server.authenticate(exchange)) {
                StubServer.reply(exchange, 200, "application/json", ("{\"services\":[{\"connection_address\":\""
                        + m_host + "\",\"port\":" + m_port + ",\"status\":1}]}").getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
