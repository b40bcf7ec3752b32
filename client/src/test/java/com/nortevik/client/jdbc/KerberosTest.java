package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevik.client.hivecommon.utils.HiveCommonGSSCredentialMap;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.URIParameter;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Kerberos (AuthMech=1) against Apache Kerby's KDC on 127.0.0.1: SASL GSSAPI over the socket transport and SPNEGO
 * over HTTP, with the stand-in accepting the service principal hive/localhost. The KDC writes krb5.conf and points
 * java.security.krb5.conf at it; the property is restored afterwards.
 */
class KerberosTest extends StandIn
{
    private static final String REALM = "EXAMPLE.COM";

    @TempDir
    static Path s_dir;

    private static SimpleKdcServer s_kdc;

    private static String s_krb5Conf;

    private int m_socketPort;

    @BeforeAll
    static void startKdc() throws Exception
    {
        s_krb5Conf = System.getProperty("java.security.krb5.conf");
        s_kdc = new SimpleKdcServer();
        s_kdc.setWorkDir(s_dir.toFile());
        s_kdc.setKdcHost("127.0.0.1");
        s_kdc.setKdcRealm(REALM);
        s_kdc.setAllowUdp(false);
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            s_kdc.setKdcTcpPort(free.getLocalPort());
        }
        s_kdc.init();
        s_kdc.start();
        s_kdc.createAndExportPrincipals(s_dir.resolve("hive.keytab").toFile(), "hive/localhost@" + REALM);
        s_kdc.createAndExportPrincipals(s_dir.resolve("bob.keytab").toFile(), "bob@" + REALM);
        jaasFile("bob.jaas", "bob.keytab");
        jaasFile("nokeytab.jaas", "missing.keytab");
    }

    /** Writes a JAAS file whose entry "Client" logs bob in with the keytab. */
    private static void jaasFile(String name, String keytab) throws Exception
    {
        Files.writeString(s_dir.resolve(name), "Client {\n com.sun.security.auth.module.Krb5LoginModule required"
            + " useKeyTab=true keyTab=\"" + s_dir.resolve(keytab) + "\" principal=\"bob@" + REALM
            + "\" doNotPrompt=true refreshKrb5Config=true;\n};\n");
    }

    @AfterAll
    static void stopKdc() throws Exception
    {
        s_kdc.stop();
        if (null == s_krb5Conf)
        {
            System.clearProperty("java.security.krb5.conf");
        }
        else
        {
            System.setProperty("java.security.krb5.conf", s_krb5Conf);
        }
    }

    @BeforeEach
    void acceptKerberos() throws Exception
    {
        m_server.kerberos("hive/localhost@" + REALM, s_dir.resolve("hive.keytab").toString());
        m_socketPort = m_server.startSocket(0);
    }

    private String kerberos(int port, String settings)
    {
        return "jdbc:databricks://127.0.0.1:" + port + "/default;ssl=0;AuthMech=1;KrbHostFQDN=localhost;"
            + "KrbServiceName=hive;" + settings;
    }

    @Test
    void saslGssapiWithJaasLoginOrGssCredential() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(kerberos(m_socketPort,
            "transportMode=sasl;krbAuthType=1;krbJAASFile=" + s_dir.resolve("bob.jaas"))))
        {
            assertQueryAndMetadataWork(conn);
        }

        LoginContext login = new LoginContext("Client", new Subject(), null, Configuration.getInstance(
            "JavaLoginConfig", new URIParameter(s_dir.resolve("bob.jaas").toUri())));
        login.login();
        @SuppressWarnings("removal")
        GSSCredential credential = Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<GSSCredential>) () ->
            GSSManager.getInstance().createCredential(GSSCredential.INITIATE_ONLY));
        String id = HiveCommonGSSCredentialMap.put(credential);
        try (Connection conn = DriverManager.getConnection(kerberos(m_socketPort,
            "transportMode=sasl;userGSSCredentialID=" + id)))
        {
            assertQueryAndMetadataWork(conn);
        }
    }

    @Test
    void httpSpnegoWithJaasLogin() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(kerberos(m_server.port(), "transportMode=http;"
            + "httpPath=cliservice;KrbRealm=" + REALM + ";krbJAASFile=" + s_dir.resolve("bob.jaas"))))
        {
            assertQueryAndMetadataWork(conn);
        }
    }

    @Test
    void userWithoutTicketOrKeytabIsRefused()
    {
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(kerberos(m_socketPort,
            "transportMode=sasl;krbAuthType=1;krbJAASFile=" + s_dir.resolve("nokeytab.jaas"))));
        assertEquals("28000", e.getSQLState());
        assertEquals("[Databricks][JDBCDriver](51305) Authentication failed: Unable to obtain password from user\n",
            e.getMessage());
    }
}
