/*
 * Checks TLS on the HTTP and socket transports against two TLS listeners the stub server starts,
 * one for its HTTP port and one for a fresh socket port, with a certificate that names only
 * localhost. Before each test the server writes a PKCS12 trust store with its certificate into a
 * temporary folder, and the settings that use it are kept as a URL fragment. The tests vary the
 * host name and the AllowSelfSignedCerts and CAIssuedCertNamesMismatch settings. Each expects
 * either a working connection or a communication error whose cause text shows which check refused
 * it.
 */
package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SSL over HTTP and the socket transports, against the stand-in's TLS listeners (a self-signed certificate for
 * "localhost"): the trust store, self-signed certificates and host names that do not match.
 */
class SslTest extends StandIn
{
    @TempDir
    Path m_dir;

    /**
     * TLS port for the HTTP endpoint.
     */
    private int m_httpsPort;

    private int m_sslSocketPort;

    private String m_trustStore;

    @BeforeEach
    void startTls() throws Exception
    {
        m_httpsPort = m_server.startTls(0, m_server.port());
        // A plain socket listener is opened and at once given its own TLS listener; only the TLS
        // port is kept.
        m_sslSocketPort = m_server.startTls(0, m_server.startSocket(0));
        Path trustStore = m_dir.resolve("trust.p12");
        m_server.writeTrustStore(trustStore, "changeit");
        // Begins with a separator, so it can be appended to any settings string.
        m_trustStore = ";SSLTrustStore=" + trustStore + ";SSLTrustStorePwd=changeit;SSLTrustStoreType=PKCS12";
    }

    private String https(String host, String settings)
    {
        return "jdbc:databricks://" + host + ":" + m_httpsPort
            + "/default;transportMode=http;httpPath=cliservice;AuthMech=3;UID=token;PWD=" + TOKEN + settings;
    }

    private String sslSocket(String host, String settings)
    {
        // No transport, SSL or authentication defaults are added, so each caller's settings carry
        // all of them.
        return "jdbc:databricks://" + host + ":" + m_sslSocketPort + "/default;" + settings;
    }

    @Test
    void httpsAndSslSocketsTrustTheTrustStore() throws Exception
    {
        // Three paths each use the trust store and the host localhost, which matches the
        // certificate: HTTP with ssl=1, a binary socket with AuthMech=5 and no ssl key, and SASL
        // PLAIN with ssl=1.
        for (String url : new String[] { https("localhost", ";ssl=1" + m_trustStore),
            sslSocket("localhost", "transportMode=binary;AuthMech=5;UID=bob" + m_trustStore),
            sslSocket("localhost", "transportMode=sasl;AuthMech=3;ssl=1;UID=alice;PWD=wonderland" + m_trustStore) })
        {
            try (Connection conn = DriverManager.getConnection(url))
            {
                assertQueryAndMetadataWork(conn);
            }
        }
    }

    @Test
    void untrustedCertificateIsRefusedUnlessSelfSignedAllowed() throws Exception
    {
        // Without the trust store, the self-signed certificate fails Java's PKIX chain building.
        // AllowSelfSignedCerts=1 lets the same URL through.
        assertCommunicationError("PKIX path building failed", https("localhost", ";AllowSelfSignedCerts=0"));
        try (Connection conn = DriverManager.getConnection(https("localhost", ";AllowSelfSignedCerts=1")))
        {
            assertQueryAndMetadataWork(conn);
        }
    }

    @Test
    void hostNameNotInCertificateIsRefusedUnlessMismatchAllowed() throws Exception
    {
        // The certificate is trusted but does not list this host, so the host-name check refuses
        // the connection, not the trust check.
        String url = sslSocket("127.0.0.1", "transportMode=binary;AuthMech=5" + m_trustStore);
        assertCommunicationError("Certificate for <127.0.0.1> doesn't match any of the subject alternative names: "
            + "[localhost]", url);
        // Allowing self-signed certificates does not allow a name that does not match.
        assertCommunicationError("Certificate for <127.0.0.1> doesn't match", https("127.0.0.1", ";AllowSelfSignedCerts=1"));
        // CAIssuedCertNamesMismatch=1, appended to the same URL, lifts the host-name check.
        try (Connection conn = DriverManager.getConnection(url + ";CAIssuedCertNamesMismatch=1"))
        {
            assertQueryAndMetadataWork(conn);
        }
    }

    private static void assertCommunicationError(String cause, String url)
    {
        // HY000 is the general error state. The cause is matched with contains because it follows
        // the driver's fixed prefix.
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
        assertEquals("HY000", e.getSQLState());
        assertTrue(e.getMessage().startsWith("[Databricks][JDBCDriver](51300) Communication with the server failed: ")
            && e.getMessage().contains(cause), e.getMessage());
    }
}
