package com.nortevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Part of the stand-in server for tests and tries, not the product: the AlwaysOnSQL (AOSS) status endpoint,
 * {@code GET /status/json}, which names one running server: {@code {"services":[{"connection_address":host,
 * "port":port,"status":1}]}}. It names the stand-in that serves it unless told another ({@link #names}), and asks
 * for HTTP Basic authentication with the stand-in's user and password, or "token" and its token, when either is set.
 */
public final class AossStatus implements HttpHandler {
    private final String m_token;
    private final String m_user;
    private final String m_password;
    private volatile String m_host;
    private volatile int m_port;

    AossStatus(String token, String user, String password, String host, int port) {
        m_token = token;
        m_user = user;
        m_password = password;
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
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            if ((null != m_user || null != m_token) && !basic(m_user, m_password, header) && !basic("token", m_token, header)) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"aoss\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            byte[] body = ("{\"services\":[{\"connection_address\":\"" + m_host + "\",\"port\":" + m_port
                    + ",\"status\":1}]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private static boolean basic(String user, String password, String header) {
        return null != user && null != password && ("Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8))).equals(header);
    }
}
