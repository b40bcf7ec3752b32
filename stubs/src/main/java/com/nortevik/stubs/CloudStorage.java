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
 * it expires: a GET of a result file the server wrote (a cloud fetch link), or a PUT, GET or DELETE of a volume file
 * (staging operations; the volumes' files are kept in memory by path). Unknown URLs and objects answer 404, expired
 * URLs 403, a request without the headers its URL was issued with 400. Test hooks per URL: an HTTP code to answer
 * instead, and a delay before answering.
 */
final class CloudStorage implements HttpHandler {
    static final String PATH = "/storage/";
    /** Expired URLs are forgotten this long after they expire. */
    private static final long FORGET_MS = 60_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A presigned URL: the method it allows, its object (content, or the path of a volume file), its expiry (epoch
     * ms), the headers a request must carry, and the test hooks.
     */
    private record Link(String method, byte[] content, String path, long expiry, Map<String, String> headers,
            int failure, long delay) {
    }

    private final Map<String, Link> m_links = new ConcurrentHashMap<>();
    private final Map<String, byte[]> m_volumeFiles = new ConcurrentHashMap<>();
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
        return presign(new Link("GET", content, null, expiry, Map.of(), failure, delay));
    }

    /**
     * @param method PUT, GET or DELETE.
     * @param path the volume file's path.
     * @param expiry when the URL expires (epoch ms).
     * @param headers the headers a request must carry.
     * @return the presigned URL.
     */
    String presignVolumeFile(String method, String path, long expiry, Map<String, String> headers) {
        return presign(new Link(method, null, path, expiry, headers, 0, 0));
    }

    /** @return whether the volume file exists. */
    boolean exists(String path) {
        return m_volumeFiles.containsKey(path);
    }

    private String presign(Link link) {
        long now = System.currentTimeMillis();
        m_links.values().removeIf(old -> old.expiry() + FORGET_MS < now);
        byte[] id = new byte[16];
        RANDOM.nextBytes(id);
        String key = HexFormat.of().formatHex(id);
        m_links.put(key, link);
        return m_base + key;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Link link = m_links.get(exchange.getRequestURI().getPath().substring(PATH.length()));
            int code = 200;
            if (null == link || !link.method().equals(exchange.getRequestMethod())) {
                code = 404;
            } else if (link.expiry() < System.currentTimeMillis()) {
                code = 403; // the presigned URL has expired
            } else if (0 != link.failure()) {
                code = link.failure();
            } else if (link.headers().entrySet().stream().anyMatch(
                    h -> !h.getValue().equals(exchange.getRequestHeaders().getFirst(h.getKey())))) {
                code = 400;
            }
            if (null != link && 0 < link.delay()) {
                try {
                    Thread.sleep(link.delay());
                } catch (InterruptedException e) {
                    return; // the server stops
                }
            }
            if (200 == code && null == link.content()) {
                // PUT gives the previous content (none: a new file), DELETE the removed one
                byte[] file = switch (link.method()) {
                    case "PUT" -> m_volumeFiles.put(link.path(), body);
                    case "DELETE" -> m_volumeFiles.remove(link.path());
                    default -> m_volumeFiles.get(link.path());
                };
                code = null == file && !"PUT".equals(link.method()) ? 404 : 200;
                body = "GET".equals(link.method()) && null != file ? file : new byte[0];
            } else {
                body = 200 == code ? link.content() : new byte[0];
            }
            exchange.sendResponseHeaders(code, 0 == body.length ? -1 : body.length);
            exchange.getResponseBody().write(body);
        }
    }
}
