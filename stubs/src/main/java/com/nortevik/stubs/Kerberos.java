package com.nortevik.stubs;

import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransport;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

/**
 * Part of the stand-in server for tests and tries, not the product: the server's Kerberos service, logged in from
 * its keytab (the JVM's krb5 configuration, java.security.krb5.conf, names the KDC). It accepts the SPNEGO and
 * Kerberos tokens of HTTP requests ("Authorization: Negotiate") and runs the SASL GSSAPI exchange of socket
 * connections.
 */
final class Kerberos {
    private final Subject m_subject;
    private final String[] m_principal;

    /** Logs the service principal ("service/host@REALM") in with the keys of the keytab file. */
    Kerberos(String principal, String keytab) throws LoginException {
        Map<String, String> options = Map.of("useKeyTab", "true", "keyTab", keytab, "principal", principal,
                "storeKey", "true", "isInitiator", "false", "doNotPrompt", "true", "refreshKrb5Config", "true");
        AppConfigurationEntry[] entries = {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
        LoginContext login = new LoginContext("stubs", new Subject(), null, new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return entries;
            }
        });
        login.login();
        m_subject = login.getSubject();
        m_principal = principal.split("[/@]");
    }

    String service() {
        return m_principal[0];
    }

    String host() {
        return m_principal[1];
    }

    /** The short name of the user the token authenticates, or null if it does not. */
    String accept(String token) {
        try {
            return as(() -> {
                GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
                try {
                    byte[] bytes = Base64.getDecoder().decode(token);
                    context.acceptSecContext(bytes, 0, bytes.length);
                    return context.isEstablished() ? shortName(context.getSrcName().toString()) : null;
                } finally {
                    context.dispose();
                }
            });
        } catch (PrivilegedActionException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Opens the SASL server transport as the service, whose keys GSSAPI needs. */
    void open(TTransport transport) throws TTransportException {
        try {
            as(() -> {
                transport.open();
                return null;
            });
        } catch (PrivilegedActionException e) {
            throw (TTransportException) e.getCause();
        }
    }

    @SuppressWarnings("removal")
    private <T> T as(PrivilegedExceptionAction<T> action) throws PrivilegedActionException {
        return Subject.doAs(m_subject, action);
    }

    /** The user part of a principal name: "bob@REALM" and "bob/host@REALM" give "bob". */
    static String shortName(String principal) {
        return principal.split("[/@]")[0];
    }
}
