package com.nortevik.stubs;

import com.nortevik.client.jdbc42.internal.apache.http.Header;
import com.nortevik.client.jdbc42.internal.apache.http.HttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.RequestBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.entity.ByteArrayEntity;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.CloseableHttpClient;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClients;
import com.nortevik.client.jdbc42.internal.apache.http.util.EntityUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for tests and tries, not the product: a small forwarding HTTP proxy. It takes requests in
 * proxy form ({@code POST http://host:port/path}), asks for HTTP Basic proxy authentication (407) when a user is
 * set, forwards each request to its target and the answer back, and counts the requests it forwarded. No CONNECT
 * tunnels (HTTPS). In-process: {@code new HttpProxy(user, password).start(0)} returns the bound port of 127.0.0.1;
 * {@link #stop()} ends it. Command line: {@code java -cp stubs-1.0.0-SNAPSHOT-server.jar com.nortevik.stubs.HttpProxy
 * PORT [USER PASSWORD]}.
 */
public final class HttpProxy {
    /** Headers of one hop, which a proxy does not pass on. */
    private static final Set<String> HOP_HEADERS = Set.of("connection", "content-length", "host", "keep-alive",
            "proxy-authorization", "proxy-connection", "te", "trailer", "transfer-encoding", "upgrade");

    private final String m_user;
    private final String m_password;
    private final AtomicInteger m_forwarded = new AtomicInteger();
    private HttpServer m_http;
    private ExecutorService m_threads;
    private CloseableHttpClient m_client;

    /** A proxy that asks for Basic proxy authentication with user and password, or for none when user is null. */
    public HttpProxy(String user, String password) {
        m_user = user;
        m_password = password;
    }

    /** Starts the proxy on 127.0.0.1 at the port (0: a free one); returns the bound port. */
    public synchronized int start(int port) throws IOException {
        m_client = HttpClients.createMinimal();
        m_http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_threads = StubServer.daemons("stubs-proxy");
        m_http.setExecutor(m_threads);
        m_http.createContext("/", this::forward);
        m_http.start();
        return m_http.getAddress().getPort();
    }

    /** The number of requests forwarded so far. */
    public int forwarded() {
        return m_forwarded.get();
    }

    /** Stops the proxy. */
    public synchronized void stop() throws IOException {
        if (null != m_http) {
            m_http.stop(0);
            m_threads.shutdownNow();
            m_client.close();
            m_http = null;
        }
    }

    private void forward(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String expected = "Basic " + Base64.getEncoder().encodeToString(
                    (m_user + ":" + m_password).getBytes(StandardCharsets.UTF_8));
            if (null != m_user && !expected.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
                exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"stubs-proxy\"");
                exchange.sendResponseHeaders(407, -1);
                return;
            }
            RequestBuilder request = RequestBuilder.create(exchange.getRequestMethod())
                    .setUri(exchange.getRequestURI()).setEntity(new ByteArrayEntity(body));
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                if (!HOP_HEADERS.contains(header.getKey().toLowerCase())) {
                    header.getValue().forEach(value -> request.addHeader(header.getKey(), value));
                }
            }
            HttpResponse response = m_client.execute(request.build());
            byte[] answer = null == response.getEntity() ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            m_forwarded.incrementAndGet();
            for (Header header : response.getAllHeaders()) {
                if (!HOP_HEADERS.contains(header.getName().toLowerCase())) {
                    exchange.getResponseHeaders().add(header.getName(), header.getValue());
                }
            }
            exchange.sendResponseHeaders(response.getStatusLine().getStatusCode(), 0 == answer.length ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
        }
    }

    /** Command line: PORT [USER PASSWORD]; serves until the process ends. */
    public static void main(String[] args) throws IOException {
        HttpProxy proxy = new HttpProxy(args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        int port = proxy.start(Integer.parseInt(args[0]));
        System.out.println("Stand-in HTTP proxy (not the product) listening on 127.0.0.1:" + port);
    }
}
