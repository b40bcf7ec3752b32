package com.nortevik.stubs;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Part of the stand-in server for tests and tries, not the product: a TLS listener that hands each connection on,
 * decrypted, to another port of the server: HTTPS in front of the HTTP listener (so it serves every HTTP context),
 * SSL in front of the socket listener. The certificate is self-signed for the name "localhost", made when the
 * server first needs it and kept in memory (see {@link StubServer#writeTrustStore}).
 */
final class TlsListener extends Listener {
    /** The DNS name the certificate is for. */
    static final String NAME = "localhost";

    private final String m_host;
    private final int m_target;

    TlsListener(SSLContext context, String host, int port, int target) throws IOException {
        super(context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(host)), "stubs-tls");
        m_host = host;
        m_target = target;
    }

    @Override
    void serve(Socket socket) throws IOException {
        Socket target = track(new Socket(m_host, m_target));
        try (target) {
            start("stubs-tls", () -> pump(target, socket));
            pump(socket, target);
        } finally {
            forget(target);
        }
    }

    /** Copies what arrives on one socket to the other until either closes, then closes both. */
    private static void pump(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // Closed on the other side.
        }
    }

    /** A key store (password "changeit") with a new key pair and a self-signed certificate for {@link #NAME}. */
    static KeyStore selfSigned() throws GeneralSecurityException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + NAME);
        Instant now = Instant.now();
        try {
            Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                    name, BigInteger.valueOf(now.toEpochMilli()), Date.from(now.minus(Duration.ofDays(1))),
                    Date.from(now.plus(Duration.ofDays(30))), name, pair.getPublic())
                    .addExtension(Extension.subjectAlternativeName, false,
                            new GeneralNames(new GeneralName(GeneralName.dNSName, NAME)))
                    .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("stubs", pair.getPrivate(), "changeit".toCharArray(), new Certificate[] {certificate});
            return store;
        } catch (org.bouncycastle.operator.OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** The server TLS context with the key store's key. */
    static SSLContext context(KeyStore keys) throws GeneralSecurityException {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
