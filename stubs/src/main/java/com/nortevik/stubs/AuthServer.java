package com.nortevik.stubs;

import com.nortevik.client.jdbc42.internal.nimbusjose.JWSVerifier;
import com.nortevik.client.jdbc42.internal.nimbusjose.crypto.ECDSAVerifier;
import com.nortevik.client.jdbc42.internal.nimbusjose.crypto.RSASSAVerifier;
import com.nortevik.client.jdbc42.internal.nimbusjwt.JWTClaimsSet;
import com.nortevik.client.jdbc42.internal.nimbusjwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server for tests and tries, not the product: the sign-in services the driver meets beside
 * the Thrift endpoint, on the stand-in's HTTP listener. An OAuth 2.0 authorization server ({@code /oidc/v1/authorize}
 * and {@code /oidc/v1/token}: client credentials with a secret or a JWT assertion checked with the client's public
 * key, authorization code with PKCE, refresh), an Azure managed-identity token endpoint
 * ({@code /metadata/identity/oauth2/token}), and SAML 2.0 SSO: a request without valid credentials that names its
 * local listener port ({@value #RESPONSE_PORT_HEADER}) is redirected to the sign-in page {@code /sso/login}, which
 * answers that listener with status, token and message. The sign-in pages check the stand-in's user and password,
 * passed as the {@code user} and {@code password} parameters (what a user types). Issued access tokens expire after
 * the token lifetime and are accepted as Bearer credentials by the Thrift endpoint.
 */
public final class AuthServer {
    static final String RESPONSE_PORT_HEADER = "X-Hive-Token-Response-Port";
    static final String CLIENT_ID_HEADER = "X-Hive-Client-Identifier";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String m_user;
    private final String m_password;
    /** Client id to its secret (String) or the public key of its JWT assertions (PublicKey). */
    private final Map<String, Object> m_clients = new ConcurrentHashMap<>();
    /** Access token to {subject, expiry ms}. */
    private final Map<String, Object[]> m_tokens = new ConcurrentHashMap<>();
    /** Refresh token to {subject, client id}. */
    private final Map<String, String[]> m_refreshTokens = new ConcurrentHashMap<>();
    /** Authorization code to {user, client id, redirect URI, code challenge, expiry ms}. */
    private final Map<String, Object[]> m_codes = new ConcurrentHashMap<>();
    private volatile long m_lifetimeSeconds = 3600;

    AuthServer(String user, String password) {
        m_user = user;
        m_password = password;
    }

    /** Registers a client that authenticates with a secret, or (secret null) a public client of the browser flow. */
    public AuthServer client(String id, String secret) {
        m_clients.put(id, null == secret ? "" : secret);
        return this;
    }

    /** Registers a client that authenticates with JWT assertions signed by the private key of this RSA or EC key. */
    public AuthServer clientKey(String id, PublicKey key) {
        m_clients.put(id, key);
        return this;
    }

    /** Seconds an issued access token stays valid (3600 unless set). */
    public AuthServer tokenLifetime(long seconds) {
        m_lifetimeSeconds = seconds;
        return this;
    }

    /** Issues an access token for the subject, valid for the given seconds (as a sign-in elsewhere would). */
    public String issue(String subject, long lifetimeSeconds) {
        String token = random();
        m_tokens.put(token, new Object[] {subject, System.currentTimeMillis() + 1000 * lifetimeSeconds});
        return token;
    }

    /** The subject of an issued access token that has not expired, else null. */
    String subject(String token) {
        Object[] grant = m_tokens.get(token);
        return null != grant && System.currentTimeMillis() < (Long) grant[1] ? (String) grant[0] : null;
    }

    /** Command-line options: --client id:secret, --client-key id:public-key.pem, --token-lifetime seconds. */
    void configure(Map<String, String> options) throws Exception {
        String client = options.get("client");
        if (null != client) {
            client(client.substring(0, client.indexOf(':')), client.substring(client.indexOf(':') + 1));
        }
        String clientKey = options.get("client-key");
        if (null != clientKey) {
            String pem = Files.readString(Path.of(clientKey.substring(clientKey.indexOf(':') + 1)));
            byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
            PublicKey key;
            try {
                key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            } catch (InvalidKeySpecException e) {
                key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(der));
            }
            clientKey(clientKey.substring(0, clientKey.indexOf(':')), key);
        }
        tokenLifetime(Long.parseLong(options.getOrDefault("token-lifetime", String.valueOf(m_lifetimeSeconds))));
    }

    /** Serves the sign-in endpoints on the listener. */
    void serve(HttpServer http) {
        http.createContext("/oidc/v1/authorize", exchange -> handle(exchange, this::authorize));
        http.createContext("/oidc/v1/token", exchange -> handle(exchange, this::token));
        http.createContext("/metadata/identity/oauth2/token", exchange -> handle(exchange, this::managedIdentity));
        http.createContext("/sso/login", exchange -> handle(exchange, this::ssoLogin));
    }

    /**
     * Answers a Thrift request without valid credentials that names its SSO listener port with the redirect to the
     * sign-in page; returns false (and answers nothing) for other requests.
     */
    boolean redirectToSignIn(HttpExchange exchange) throws IOException {
        String port = exchange.getRequestHeaders().getFirst(RESPONSE_PORT_HEADER);
        if (null == port) {
            return false;
        }
        exchange.getResponseHeaders().set(CLIENT_ID_HEADER, random());
        redirect(exchange, baseUrl(exchange) + "/sso/login?port=" + encode(port));
        return true;
    }

    private interface Handler {
        void handle(HttpExchange exchange, Map<String, String> params) throws Exception;
    }

    private static void handle(HttpExchange exchange, Handler handler) throws IOException {
        try (exchange) {
            String data = "POST".equals(exchange.getRequestMethod())
                    ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery();
            Map<String, String> params = new HashMap<>();
            for (String pair : null == data || data.isEmpty() ? new String[0] : data.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            try {
                handler.handle(exchange, params);
            } catch (Exception e) {
                error(exchange, 400, "invalid_request", String.valueOf(e));
            }
        }
    }

    /** Authorization endpoint: signs the user in and redirects to the client's loopback redirect URI with a code. */
    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        String client = params.get("client_id");
        String redirectUri = params.getOrDefault("redirect_uri", "");
        String host = redirectUri.isEmpty() ? "" : URI.create(redirectUri).getHost();
        if (null == client || !m_clients.containsKey(client) || !("localhost".equals(host) || "127.0.0.1".equals(host))) {
            error(exchange, 400, "invalid_request", "unknown client_id or a redirect_uri not on this machine");
            return;
        }
        String query;
        if (!"code".equals(params.get("response_type")) || !"S256".equals(params.get("code_challenge_method"))) {
            query = "error=unsupported_response_type&error_description="
                    + encode("response_type=code with code_challenge_method=S256 is required");
        } else if (!signedIn(params)) {
            query = "error=access_denied&error_description=" + encode("wrong user name or password");
        } else {
            String code = random();
            m_codes.put(code, new Object[] {params.get("user"), client, redirectUri, params.get("code_challenge"),
                System.currentTimeMillis() + 60_000});
            query = "code=" + code;
        }
        String state = params.get("state");
        redirect(exchange, redirectUri + (redirectUri.contains("?") ? "&" : "?") + query
                + (null == state ? "" : "&state=" + encode(state)));
    }

    /** Token endpoint: the client credentials, authorization code and refresh token grants. */
    private void token(HttpExchange exchange, Map<String, String> params) throws Exception {
        String grantType = params.getOrDefault("grant_type", "");
        String client = params.get("client_id");
        switch (grantType) {
            case "client_credentials":
                try {
                    client = authenticateClient(exchange, params);
                } catch (IllegalArgumentException e) {
                    error(exchange, 401, "invalid_client", e.getMessage());
                    return;
                }
                issue(exchange, client, null);
                return;
            case "authorization_code":
                Object[] code = m_codes.remove(params.getOrDefault("code", ""));
                String verifier = params.getOrDefault("code_verifier", "");
                String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                        MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
                if (null == code || System.currentTimeMillis() > (Long) code[4] || !code[1].equals(client)
                        || !code[2].equals(params.get("redirect_uri")) || !code[3].equals(challenge)) {
                    error(exchange, 400, "invalid_grant", "unknown or expired code, or a wrong client, redirect_uri or code_verifier");
                    return;
                }
                issue(exchange, (String) code[0], client);
                return;
            case "refresh_token":
                String[] refresh = m_refreshTokens.get(params.getOrDefault("refresh_token", ""));
                if (null == refresh || !refresh[1].equals(client)) {
                    error(exchange, 400, "invalid_grant", "unknown refresh token for this client");
                    return;
                }
                issue(exchange, refresh[0], client);
                return;
            default:
                error(exchange, 400, "unsupported_grant_type", "grant_type " + grantType + " is not supported");
        }
    }

    /** Azure instance metadata service: the token of this machine's managed identity, for the resource asked. */
    private void managedIdentity(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!"true".equals(exchange.getRequestHeaders().getFirst("Metadata")) || null == params.get("resource")) {
            error(exchange, 400, "invalid_request", "the Metadata: true header and the resource parameter are required");
            return;
        }
        String identity = params.getOrDefault("client_id", "system-assigned-identity");
        StubServer.reply(exchange, 200, "application/json", ("{\"access_token\":\"" + issue(identity, m_lifetimeSeconds)
                + "\",\"expires_in\":\"" + m_lifetimeSeconds + "\",\"token_type\":\"Bearer\",\"resource\":\""
                + params.get("resource") + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** SAML SSO sign-in page: answers the driver's listener on the port with status, token and message. */
    private void ssoLogin(HttpExchange exchange, Map<String, String> params) throws IOException {
        boolean ok = signedIn(params);
        redirect(exchange, "http://localhost:" + Integer.parseInt(params.get("port")) + "/?status=" + ok
                + (ok ? "&token=" + issue(params.get("user"), m_lifetimeSeconds) : "")
                + "&message=" + encode(ok ? "Signed in as " + params.get("user") : "wrong user name or password"));
    }

    /** The client the request authenticates as: HTTP Basic id:secret, or a client_assertion JWT. */
    private String authenticateClient(HttpExchange exchange, Map<String, String> params) throws Exception {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (null != header && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            String id = pair.substring(0, Math.max(0, pair.indexOf(':')));
            Object secret = m_clients.get(id);
            if (!(secret instanceof String) || ((String) secret).isEmpty() || !pair.equals(id + ":" + secret)) {
                throw new IllegalArgumentException("wrong client id or secret");
            }
            return id;
        }
        if (!"urn:ietf:params:oauth:client-assertion-type:jwt-bearer".equals(params.get("client_assertion_type"))) {
            throw new IllegalArgumentException("no client authentication");
        }
        SignedJWT jwt = SignedJWT.parse(params.getOrDefault("client_assertion", ""));
        JWTClaimsSet claims = jwt.getJWTClaimsSet();
        Object key = m_clients.get(String.valueOf(claims.getIssuer()));
        JWSVerifier verifier = key instanceof RSAPublicKey ? new RSASSAVerifier((RSAPublicKey) key)
                : key instanceof ECPublicKey ? new ECDSAVerifier((ECPublicKey) key) : null;
        if (null == verifier || !jwt.verify(verifier)) {
            throw new IllegalArgumentException("the assertion is not signed with the key of client " + claims.getIssuer());
        }
        String audience = baseUrl(exchange) + exchange.getRequestURI().getPath();
        if (!claims.getIssuer().equals(claims.getSubject()) || !claims.getAudience().contains(audience)) {
            throw new IllegalArgumentException("the assertion's subject must be its issuer and its audience " + audience);
        }
        if (null == claims.getExpirationTime() || !claims.getExpirationTime().after(new Date())) {
            throw new IllegalArgumentException("the assertion has expired");
        }
        return claims.getIssuer();
    }

    private boolean signedIn(Map<String, String> params) {
        return null != m_user && m_user.equals(params.get("user")) && null != m_password
                && m_password.equals(params.get("password"));
    }

    /** Answers a token request: an access token, and a refresh token when issued for a client's user. */
    private void issue(HttpExchange exchange, String subject, String refreshClient) throws IOException {
        String refresh = "";
        if (null != refreshClient) {
            String token = random();
            m_refreshTokens.put(token, new String[] {subject, refreshClient});
            refresh = ",\"refresh_token\":\"" + token + "\"";
        }
        StubServer.reply(exchange, 200, "application/json", ("{\"access_token\":\"" + issue(subject, m_lifetimeSeconds)
                + "\",\"token_type\":\"Bearer\",\"expires_in\":" + m_lifetimeSeconds + refresh + "}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int code, String error, String description) throws IOException {
        StubServer.reply(exchange, code, "application/json", ("{\"error\":\"" + error + "\",\"error_description\":\""
                + description.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        StubServer.reply(exchange, 302, "text/plain", new byte[0]);
    }

    private static String baseUrl(HttpExchange exchange) {
        return (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host");
    }

    private static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
