package com.nortevik.stubs;

import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TCLIService;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TProtocolVersion;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TBinaryProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TIOStreamTransport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.security.auth.login.LoginException;

/**
 * Part of the stand-in server for tests and tries, not the product: serves {@link CliService} as Thrift
 * (TBinaryProtocol) over HTTP POST with the JDK's HTTP server, checking HTTP Basic or Bearer credentials (the
 * token, or one that {@link AuthServer}, the sign-in services on the same listener, issued).
 * In-process use: {@code new StubServer(token, user, password).start(0, "/cliservice")} returns the bound port;
 * {@link #stop()} ends it. Once started, {@link #startSocket} adds the socket listener of transport modes binary and
 * sasl ({@link SocketListener}), {@link #startTls} TLS in front of a listener ({@link TlsListener}: HTTPS, SSL
 * socket), and {@link #kerberos} the Kerberos service ({@link Kerberos}: SPNEGO and SASL GSSAPI). The HTTP listener
 * serves the telemetry endpoints too ({@link #telemetry()}).
 * The same server answers the AOSS status endpoint ({@link AossStatus}) and serves the presigned URLs of its cloud
 * storage ({@link CloudStorage}), and a test can make the next calls fail ({@link #failNext}).
 * Command line: {@code java -jar stubs-1.0.0-SNAPSHOT-server.jar --port N [--path P] [--host H] [--token T]
 * [--user U --password P] [--protocol N] [--database NAME] [--socket-port N] [--https-port N]
 * [--ssl-socket-port N] [--truststore FILE] [--principal service/host@REALM --keytab FILE] [--client ID:SECRET]
 * [--client-key ID:PUBLIC_KEY.pem] [--token-lifetime SECONDS]}.
 */
public final class StubServer {
    private final String m_token;
    private final String m_user;
    private final String m_password;
    private String m_host = "127.0.0.1";
    private String m_database = "spark";
    private TProtocolVersion m_protocol = TProtocolVersion.SPARK_CLI_SERVICE_PROTOCOL_V3;
    private HttpServer m_http;
    private ExecutorService m_threads;
    private CliService m_service;
    private final List<Closeable> m_listeners = new ArrayList<>();
    private KeyStore m_keys;
    private Kerberos m_kerberos;
    private AossStatus m_aossStatus;
    private int m_failures;
    private int m_failureCode;
    private int m_failureRetryAfter;
    private final AuthServer m_auth;
    private Telemetry m_telemetry;

    /**
     * A server that accepts Basic "token":token or Bearer token when token is set, Basic user:password when
     * user is set, and anyone when neither is set.
     */
    public StubServer(String token, String user, String password) {
        m_token = token;
        m_user = user;
        m_password = password;
        m_auth = new AuthServer(user, password);
    }

    /** The OAuth authorization server and SAML SSO sign-in served beside the Thrift endpoint. */
    public AuthServer auth() {
        return m_auth;
    }

    /** The address to bind (127.0.0.1 unless set before start). */
    public StubServer host(String host) {
        m_host = host;
        return this;
    }

    /** The highest protocol version answered in OpenSession (SPARK_CLI_SERVICE_PROTOCOL_V3 unless set). */
    public StubServer protocol(TProtocolVersion protocol) {
        m_protocol = protocol;
        return this;
    }

    /** The name of the in-memory H2 database, which is also its catalog ("spark" unless set). */
    public StubServer database(String database) {
        m_database = database;
        return this;
    }

    /** Starts serving at the port (0: a free one) and path; returns the bound port. */
    public synchronized int start(int port, String path) throws IOException, SQLException {
        m_service = new CliService(m_database, m_protocol);
        TCLIService.Processor<CliService> processor = new TCLIService.Processor<>(m_service);
        m_http = HttpServer.create(new InetSocketAddress(m_host, port), 0);
        m_threads = daemons("stubs-http");
        m_http.setExecutor(m_threads);
        m_http.createContext(path.startsWith("/") ? path : "/" + path, exchange -> serve(exchange, processor));
        m_aossStatus = new AossStatus(this, m_host, m_http.getAddress().getPort());
        m_http.createContext("/status/json", m_aossStatus);
        CloudStorage storage = new CloudStorage("http://" + m_host + ":" + m_http.getAddress().getPort() + CloudStorage.PATH);
        m_service.storage(storage);
        m_http.createContext(CloudStorage.PATH, storage);
        m_auth.serve(m_http);
        m_telemetry = new Telemetry(this, m_http);
        m_http.start();
        return m_http.getAddress().getPort();
    }

    /** A pool of daemon threads of the name (they do not keep the process alive). */
    static ExecutorService daemons(String name) {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /** The bound port. */
    public int port() {
        return m_http.getAddress().getPort();
    }

    /** The telemetry service ({@link Telemetry}) of the started server. */
    public Telemetry telemetry() {
        return m_telemetry;
    }

    /** Starts the socket listener (binary and SASL) at the port (0: a free one); returns the bound port. */
    public synchronized int startSocket(int port) throws IOException {
        return listen(new SocketListener(this, m_service, new ServerSocket(port, 50, InetAddress.getByName(m_host))));
    }

    /**
     * Starts a TLS listener at the port (0: a free one) that hands each connection on to the target port of this
     * server (the HTTP port for HTTPS, the socket port for SSL); returns the bound port.
     */
    public synchronized int startTls(int port, int target) throws IOException, GeneralSecurityException {
        return listen(new TlsListener(TlsListener.context(keys()), m_host, port, target));
    }

    private KeyStore keys() throws GeneralSecurityException, IOException {
        if (null == m_keys) {
            m_keys = TlsListener.selfSigned();
        }
        return m_keys;
    }

    private int listen(Listener listener) {
        m_listeners.add(listener);
        return listener.port();
    }

    /** Writes the certificate of the TLS listeners as a PKCS12 trust store, for the driver's SSLTrustStore. */
    public synchronized void writeTrustStore(Path file, String password) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry(TlsListener.NAME, keys().getCertificate("stubs"));
        try (OutputStream out = Files.newOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
    }

    /** Accepts Kerberos (SPNEGO over HTTP, GSSAPI over SASL) for this service principal with the keytab's keys. */
    public StubServer kerberos(String principal, String keytab) throws LoginException {
        m_kerberos = new Kerberos(principal, keytab);
        return this;
    }

    Kerberos kerberos() {
        return m_kerberos;
    }

    /** The AOSS status endpoint {@code /status/json}, which names this server unless told another. */
    public AossStatus aossStatus() {
        return m_aossStatus;
    }

    /** Makes the next count Thrift calls answer the HTTP code (e.g. 503, 429), with Retry-After seconds if >= 0. */
    public synchronized void failNext(int count, int code, int retryAfter) {
        m_failures = count;
        m_failureCode = code;
        m_failureRetryAfter = retryAfter;
    }

    /** @return the HTTP code the next call answers instead of being served, or 0. */
    private synchronized int takeFailure() {
        return 0 < m_failures-- ? m_failureCode : 0;
    }

    /** Stops serving and drops the database. */
    public synchronized void stop() {
        for (Closeable listener : m_listeners) {
            try {
                listener.close();
            } catch (IOException ignored) {
                // Closed already.
            }
        }
        m_listeners.clear();
        if (null != m_http) {
            m_http.stop(0);
            m_threads.shutdownNow();
            m_service.close();
            m_http = null;
        }
    }

    /** The number of GetOperationStatus requests served: status polls and fetch heartbeats. */
    public int operationStatusCalls() {
        return m_service.operationStatusCalls();
    }

    /** The configuration maps the open sessions received in OpenSession (server-side properties and the like). */
    public List<Map<String, String>> sessionConfigurations() {
        return m_service.sessionConfigurations();
    }

    private void serve(HttpExchange exchange, TCLIService.Processor<CliService> processor) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "text/plain", "Only POST is served here".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int failure = takeFailure();
            if (0 != failure) {
                if (0 <= m_failureRetryAfter) {
                    exchange.getResponseHeaders().set("Retry-After", String.valueOf(m_failureRetryAfter));
                }
                reply(exchange, failure, "text/plain", "Stand-in outage".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String user = authenticate(exchange);
            if (null == user) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CliService.AUTH_USER.set(user);
            try {
                TProtocol protocol = new TBinaryProtocol(new TIOStreamTransport(exchange.getRequestBody(), out));
                processor.process(protocol, protocol);
            } catch (TException e) {
                reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            } finally {
                CliService.AUTH_USER.remove();
            }
            reply(exchange, 200, "application/x-thrift", out.toByteArray());
        }
    }

    static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * The user the request's credentials authenticate. When they are missing or wrong, answers the request (a client
     * of SAML SSO: the redirect to the sign-in page; else 401) and returns null.
     */
    String authenticate(HttpExchange exchange) throws IOException {
        String user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        if (null == user && !m_auth.redirectToSignIn(exchange)) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stubs\"");
            exchange.getResponseHeaders().set("X-Thriftserver-Error-Message", "Authentication failed: invalid credentials");
            reply(exchange, 401, "text/plain", "Authentication failed: invalid credentials".getBytes(StandardCharsets.UTF_8));
        }
        return user;
    }

    /** The authenticated user name, or null when the credentials are missing or wrong. */
    private String authenticate(String header) {
        if (null != header && header.regionMatches(true, 0, "Negotiate ", 0, 10)) {
            return null == m_kerberos ? null : m_kerberos.accept(header.substring(10).trim());
        }
        String user = null;
        String secret = null;
        if (null != header && header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            user = "token";
            secret = header.substring(7).trim();
            String subject = m_auth.subject(secret);
            if (null != subject) {
                return subject;
            }
        } else if (null != header && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                user = colon < 0 ? pair : pair.substring(0, colon);
                secret = colon < 0 ? null : pair.substring(colon + 1);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return login(user, secret);
    }

    /** The user name if the user (null: none) and secret are accepted, else null. */
    String login(String user, String secret) {
        if (null == m_token && null == m_user) {
            return null == user ? "anonymous" : user;
        }
        if (null != m_token && "token".equals(user) && m_token.equals(secret)) {
            return user;
        }
        return null != m_user && m_user.equals(user) && null != secret && secret.equals(m_password) ? user : null;
    }

    /** Command line: starts the server and serves until the process ends. */
    public static void main(String[] args) throws Exception {
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("Option " + args[args.length - 1] + " needs a value");
        }
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            if (!args[i].matches("--(port|path|host|token|user|password|protocol|database|socket-port|https-port"
                    + "|ssl-socket-port|truststore|principal|keytab|client|client-key|token-lifetime)")) {
                throw new IllegalArgumentException("Unknown option " + args[i] + "; options: --port N --path P"
                        + " --host H --token T --user U --password P --protocol N --database NAME --socket-port N"
                        + " --https-port N --ssl-socket-port N --truststore FILE --principal P --keytab FILE"
                        + " --client ID:SECRET --client-key ID:PUBLIC_KEY.pem --token-lifetime SECONDS");
            }
            options.put(args[i].substring(2), args[i + 1]);
        }
        StubServer server = new StubServer(options.get("token"), options.get("user"), options.get("password"));
        server.m_auth.configure(options);
        server.host(options.getOrDefault("host", server.m_host)).database(options.getOrDefault("database", server.m_database));
        String protocol = options.get("protocol");
        if (null != protocol) {
            server.protocol(protocol.matches("\\d+") ? TProtocolVersion.findByValue(Integer.parseInt(protocol))
                    : TProtocolVersion.valueOf(protocol));
            if (null == server.m_protocol) {
                throw new IllegalArgumentException("Unknown protocol version " + protocol);
            }
        }
        String path = options.getOrDefault("path", "/cliservice");
        int port = server.start(Integer.parseInt(options.getOrDefault("port", "0")), path);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server (not the product) listening on http://" + server.m_host + ":" + port
                + (path.startsWith("/") ? path : "/" + path));
        if (options.containsKey("principal")) {
            server.kerberos(options.get("principal"), options.get("keytab"));
        }
        String socket = options.get("socket-port");
        int socketPort = null == socket ? -1 : server.startSocket(Integer.parseInt(socket));
        if (-1 != socketPort) {
            System.out.println("Socket listener (transportMode=binary|sasl) on " + server.m_host + ":" + socketPort);
        }
        for (String tls : new String[] {"https-port", "ssl-socket-port"}) {
            if (options.containsKey(tls)) {
                int target = tls.startsWith("https") ? port : socketPort;
                System.out.println("TLS listener (" + tls + ", certificate for " + TlsListener.NAME + ") on "
                        + server.m_host + ":" + server.startTls(Integer.parseInt(options.get(tls)), target));
            }
        }
        if (options.containsKey("truststore")) {
            server.writeTrustStore(Path.of(options.get("truststore")), "changeit");
        }
    }
}
