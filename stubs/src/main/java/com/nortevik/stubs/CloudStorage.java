package com.nortevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server for tests and tries, not the product: cloud storage behind presigned URLs, served on
 * the stand-in's own HTTP server under {@code /storage/}. Each URL gives access to one object with one method until
 * it expires: a GET of a result file the server wrote (a cloud fetch link). Unknown URLs answer 404, expired ones
 * 403. Test hooks per URL: an HTTP code to answer instead, and a delay before answering.
 */
final class CloudStorage implements HttpHandler {
    static final String PATH = "/storage/";
    /** Expired URLs are forgotten this long after they expire. */
    private static final long FORGET_MS = 60_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A presigned URL: the method it allows, its object, its expiry (epoch ms) and the test hooks. */
    private record Link(String method, byte[] content, long expiry, int failure, long delay) {
    }

    private final Map<String, Link> m_links = new ConcurrentHashMap<>();
    private final String m_base;

    /** @param base the URL of this storage, e.g. http://127.0.0.1:10000/storage/ */
    CloudStorage(String base) {
        m_base = base;
    }

    /**
     * @param content the object a GET of the URL answers.
     * @param expiry when the URL expires (epoch ms).
     * @param failure the HTTP code to answer instead (0: none).
     * @param delay milliseconds to wait before answering.
     * @return the presigned URL.
     */
    String presignGet(byte[] content, long expiry, int failure, long delay) {
        long now = System.currentTimeMillis();
        m_links.values().removeIf(link -> link.expiry() + FORGET_MS < now);
        byte[] id = new byte[16];
        RANDOM.nextBytes(id);
        String key = HexFormat.of().formatHex(id);
        m_links.put(key, new Link("GET", content, expiry, failure, delay));
        return m_base + key;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            exchange.getRequestBody().readAllBytes();
            Link link = m_links.get(exchange.getRequestURI().getPath().substring(PATH.length()));
            int code = 200;
            if (null == link || !link.method().equals(exchange.getRequestMethod())) {
                code = 404;
            } else if (link.expiry() < System.currentTimeMillis()) {
                code = 403; // the presigned URL has expired
            } else if (0 != link.failure()) {
                code = link.failure();
            }
            if (null != link && 0 < link.delay()) {
                try {
                    Thread.sleep(link.delay());
                } catch (InterruptedException e) {
                    return; // the server stops
                }
            }
            byte[] body = 200 == code ? link.content() : new byte[0];
            exchange.sendResponseHeaders(code, 0 == body.length ? -1 : body.length);
            exchange.getResponseBody().write(body);
        }
    }
}
