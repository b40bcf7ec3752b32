package com.nortevik.client.hivecommon.api;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.KrbAuthType;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.http.HttpRequestInterceptor;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.URIParameter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Kerberos (AuthMech 1) for the Hive transports: the user's login by krbAuthType (0 detect, 1 JAAS, 2 ticket
 * cache), krbJAASFile or userGSSCredentialID, and the SPNEGO tokens of HTTP requests for KrbServiceName on
 * KrbHostFQDN (in KrbRealm when set). The socket transports run their SASL GSSAPI exchange as the logged-in subject.
 */
final class KerberosAuthenticator
{
    /** The login entry of the JAAS configuration (krbJAASFile, or the JVM's own). */
    private static final String JAAS_ENTRY = "Client";

    private static final String SPNEGO_OID = "1.3.6.1.5.5.2";

    private KerberosAuthenticator()
    {
    }

    /**
     * Logs the user in. krbAuthType 0 takes the subject the caller runs as when it holds a Kerberos ticket, else
     * the JAAS entry "Client" when the JAAS configuration has one, else the ticket cache.
     *
     * @return the subject with the user's Kerberos credentials, or null when userGSSCredentialID gave them.
     * @throws ErrorException if the login fails (no ticket, no keytab, wrong password...).
     */
    @SuppressWarnings("removal")
    static Subject login(HiveJDBCSettings settings) throws ErrorException
    {
        if (null != settings.m_userGSSCredential)
        {
            return null;
        }
        KrbAuthType type = settings.m_krbAuthType;
        if (KrbAuthType.AUTO_DETECT == type)
        {
            Subject current = Subject.getSubject(AccessController.getContext());
            if (null != current && !current.getPrivateCredentials(KerberosTicket.class).isEmpty())
            {
                return current;
            }
        }
        try
        {
            Configuration config = (null == settings.m_krbJaasConfigFile) ? Configuration.getConfiguration()
                : Configuration.getInstance("JavaLoginConfig",
                    new URIParameter(new File(settings.m_krbJaasConfigFile).toURI()));
            if (KrbAuthType.TICKET_CACHE == type
                || (KrbAuthType.AUTO_DETECT == type && null == config.getAppConfigurationEntry(JAAS_ENTRY)))
            {
                Map<String, String> options = new HashMap<String, String>();
                options.put("useTicketCache", "true");
                options.put("doNotPrompt", "true");
                final AppConfigurationEntry[] ticketCache = { new AppConfigurationEntry(
                    "com.sun.security.auth.module.Krb5LoginModule",
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                    options) };
                config = new Configuration()
                {
                    @Override
                    public AppConfigurationEntry[] getAppConfigurationEntry(String name)
                    {
                        return ticketCache;
                    }
                };
            }
            LoginContext login = new LoginContext(JAAS_ENTRY, new Subject(), null, config);
            login.login();
            return login.getSubject();
        }
        catch (Exception e)
        {
            throw authenticationError(e);
        }
    }

    /**
     * Runs the action as the subject, or as the caller when the subject is null.
     */
    @SuppressWarnings("removal")
    static <T> T doAs(Subject subject, PrivilegedExceptionAction<T> action) throws PrivilegedActionException
    {
        if (null != subject)
        {
            return Subject.doAs(subject, action);
        }
        try
        {
            return action.run();
        }
        catch (Exception e)
        {
            throw new PrivilegedActionException(e);
        }
    }

    /**
     * @return the host of the server's service principal: KrbHostFQDN (the host when not set), resolved to its
     *         canonical name when UseResolvedHostname=1.
     */
    static String getServerHost(HiveJDBCSettings settings) throws IOException
    {
        String host = (null == settings.m_krbHostFQDN) ? settings.m_host : settings.m_krbHostFQDN;
        return settings.m_useResolvedHostname ? InetAddress.getByName(host).getCanonicalHostName() : host;
    }

    /**
     * @return the interceptor that gives each HTTP request a fresh SPNEGO token ("Authorization: Negotiate").
     */
    static HttpRequestInterceptor spnegoInterceptor(final HiveJDBCSettings settings, final Subject subject)
    {
        return (request, context) -> {
            try
            {
                request.setHeader("Authorization", "Negotiate " + doAs(subject, () -> {
                    GSSManager manager = GSSManager.getInstance();
                    String host = getServerHost(settings);
                    GSSName server = (null == settings.m_krbRealm)
                        ? manager.createName(settings.m_krbServiceName + "@" + host, GSSName.NT_HOSTBASED_SERVICE)
                        : manager.createName(settings.m_krbServiceName + "/" + host + "@" + settings.m_krbRealm,
                            GSSName.NT_USER_NAME);
                    GSSContext gss = manager.createContext(server, new Oid(SPNEGO_OID), settings.m_userGSSCredential,
                        GSSContext.DEFAULT_LIFETIME);
                    try
                    {
                        return Base64.getEncoder().encodeToString(gss.initSecContext(new byte[0], 0, 0));
                    }
                    finally
                    {
                        gss.dispose();
                    }
                }));
            }
            catch (PrivilegedActionException e)
            {
                throw new IOException(e.getCause().getMessage(), e.getCause());
            }
        };
    }

    /**
     * @return the authentication failure (SQL state 28000) for the cause.
     */
    static ErrorException authenticationError(Throwable cause)
    {
        return new ErrorException("28000", 101, HiveJDBCMessageKey.HIVE_AUTHENTICATION_ERR.name(),
            new String[] { String.valueOf(cause.getMessage()) }, cause);
    }
}
