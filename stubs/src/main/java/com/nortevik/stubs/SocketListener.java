package com.nortevik.stubs;

import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TCLIService;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TBinaryProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TIOStreamTransport;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TSaslServerTransport;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransport;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;
import javax.security.sasl.SaslServerFactory;

/**
 * Part of the stand-in server for tests and tries, not the product: the socket listener of transport modes binary
 * and sasl, serving {@link CliService} as Thrift binary. A connection that opens with a SASL START message goes
 * through Thrift's SASL server transport: PLAIN checked like HTTP Basic ({@link StubServer#login}), DIGEST-MD5
 * against the delegation tokens the server issued, GSSAPI with the server's Kerberos service (when it has one).
 * Any other connection is served without authentication, as on a NOSASL HiveServer2 (the user is the one named in
 * OpenSession).
 */
public final class SocketListener extends Listener {
    static {
        // The JDK has no SASL PLAIN server: register this one.
        Security.addProvider(new Provider("StubsSaslPlain", "1.0", "SASL PLAIN server of the stand-in") {
            {
                put("SaslServerFactory.PLAIN", PlainServer.class.getName());
            }
        });
    }

    private final StubServer m_server;
    private final CliService m_service;

    SocketListener(StubServer server, CliService service, ServerSocket socket) {
        super(socket, "stubs-socket");
        m_server = server;
        m_service = service;
    }

    @Override
    void serve(Socket socket) throws Exception {
        BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
        in.mark(1);
        // Choosing SASL or no authentication per connection from its first byte differs from
        // HiveServer2, where the configured authentication mode sets one transport for every
        // connection; mark and reset put the byte back for the transport to read.
        boolean sasl = 1 == in.read(); // NegotiationStatus.START
        in.reset();
        TTransport transport = new TIOStreamTransport(in, socket.getOutputStream());
        String user = null;
        if (sasl) {
            TSaslServerTransport saslTransport = new TSaslServerTransport(transport);
            saslTransport.addServerDefinition("PLAIN", "hive", "stubs", Map.of(), this::plain);
            saslTransport.addServerDefinition("DIGEST-MD5", null, "default", Map.of(Sasl.QOP, "auth"), this::digest);
            Kerberos kerberos = m_server.kerberos();
            if (null != kerberos) {
                saslTransport.addServerDefinition("GSSAPI", kerberos.service(), kerberos.host(),
                        Map.of(Sasl.QOP, "auth"), callbacks -> {
                            AuthorizeCallback a = (AuthorizeCallback) callbacks[0];
                            a.setAuthorized(a.getAuthenticationID().equals(a.getAuthorizationID()));
                            a.setAuthorizedID(Kerberos.shortName(a.getAuthenticationID()));
                        });
                kerberos.open(saslTransport);
            } else {
                saslTransport.open();
            }
            user = saslTransport.getSaslServer().getAuthorizationID();
            transport = saslTransport;
        }
        CliService.AUTH_USER.set(user);
        TCLIService.Processor<CliService> processor = new TCLIService.Processor<>(m_service);
        TProtocol protocol = new TBinaryProtocol(transport);
        while (true) {
            processor.process(protocol, protocol);
        }
    }

    /** PLAIN: authorizes the user and password that {@link StubServer#login} accepts. */
    private void plain(Callback[] callbacks) {
        NameCallback name = (NameCallback) callbacks[0];
        AuthorizeCallback authorize = (AuthorizeCallback) callbacks[2];
        String user = m_server.login(name.getDefaultName(), new String(((PasswordCallback) callbacks[1]).getPassword()));
        authorize.setAuthorized(null != user);
        authorize.setAuthorizedID(user);
    }

    /** DIGEST-MD5: the password of the delegation token whose identifier is the user name; its owner is the user. */
    private void digest(Callback[] callbacks) {
        String[] token = null;
        for (Callback c : callbacks) {
            if (c instanceof NameCallback name) {
                token = m_service.delegationToken(name.getDefaultName());
            } else if (c instanceof PasswordCallback password && null != token) {
                password.setPassword(token[4].toCharArray());
            } else if (c instanceof RealmCallback realm) {
                realm.setText(realm.getDefaultText());
            } else if (c instanceof AuthorizeCallback authorize) {
                token = m_service.delegationToken(authorize.getAuthenticationID());
                authorize.setAuthorized(null != token);
                authorize.setAuthorizedID(null == token ? null : null != token[1] ? token[1] : token[0]);
            }
        }
    }

    /** SASL PLAIN (RFC 4616), server side: hands the user and password to the callback handler to authorize. */
    public static final class PlainServer implements SaslServerFactory, SaslServer {
        private CallbackHandler m_handler;
        private String m_user;

        @Override
        public SaslServer createSaslServer(String mechanism, String protocol, String serverName, Map<String, ?> props,
                CallbackHandler handler) {
            PlainServer server = new PlainServer();
            server.m_handler = handler;
            return server;
        }

        @Override
        public String[] getMechanismNames(Map<String, ?> props) {
            return new String[] {"PLAIN"};
        }

        @Override
        public String getMechanismName() {
            return "PLAIN";
        }

        @Override
        public byte[] evaluateResponse(byte[] response) throws SaslException {
            String[] parts = new String(response, StandardCharsets.UTF_8).split("\0", -1);
            if (3 != parts.length) {
                throw new SaslException("Invalid PLAIN message");
            }
            PasswordCallback password = new PasswordCallback("Password", false);
            password.setPassword(parts[2].toCharArray());
            AuthorizeCallback authorize = new AuthorizeCallback(parts[1], parts[0].isEmpty() ? parts[1] : parts[0]);
            try {
                m_handler.handle(new Callback[] {new NameCallback("User", parts[1]), password, authorize});
            } catch (IOException | UnsupportedCallbackException e) {
                throw new SaslException(e.getMessage(), e);
            }
            if (!authorize.isAuthorized()) {
                throw new SaslException("Authentication failed: invalid user name or password");
            }
            m_user = authorize.getAuthorizedID();
            return null;
        }

        @Override
        public boolean isComplete() {
            return null != m_user;
        }

        @Override
        public String getAuthorizationID() {
            return m_user;
        }

        @Override
        public byte[] unwrap(byte[] incoming, int offset, int len) {
            throw new IllegalStateException("PLAIN has no security layer");
        }

        @Override
        public byte[] wrap(byte[] outgoing, int offset, int len) {
            throw new IllegalStateException("PLAIN has no security layer");
        }

        @Override
        public Object getNegotiatedProperty(String propName) {
            // Always null, even before the exchange completes, where the SaslServer contract
            // throws IllegalStateException.
            return null;
        }

        @Override
        public void dispose() {
        }
    }
}
