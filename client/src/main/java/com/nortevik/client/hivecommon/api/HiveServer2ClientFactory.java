package com.nortevik.client.hivecommon.api;

import com.nortevik.client.hivecommon.AuthMech;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.ServiceDiscoveryMode;
import com.nortevik.client.hivecommon.TransportMode;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc.common.CommonUtils;
import com.nortevik.client.jdbc.common.ProxySettings;
import com.nortevik.client.jdbc.rpc.HttpClientFactory;
import com.nortevik.client.jdbc42.internal.apache.http.client.CookieStore;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.BasicCookieStore;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TBinaryProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TSaslClientTransport;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TSocket;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransport;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IMessageSource;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedActionException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.security.auth.Subject;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;

/**
 * Hive client factory that connects to the server named by the settings (no service discovery): it builds the
 * Thrift transport for the transport mode and opens an {@link HS2Client} session over it. HTTP(S) transports are
 * TETHttpClient instances; the binary and SASL transports are Thrift sockets, over TLS when SSL is on.
 */
public class HiveServer2ClientFactory implements IHiveClientFactory
{
    /** Seconds after which an idle pooled HTTP connection is closed rather than reused. */
    private static final long IDLE_HTTP_CONNECTION_EXPIRY_SECONDS = 60;

    @Override
    public IHiveClient<?> createClient(HiveJDBCSettings settings, ILogger logger, IWarningListener warningListener)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(logger, settings, logger, warningListener);
        TTransport transport =
            createTransport(settings, warningListener.getMessageSource(), warningListener.getLocale(), logger);
        // Every transport mode is wrapped in the same binary Thrift protocol.
        return new HS2Client(settings, new TBinaryProtocol(transport), logger, warningListener);
    }

    @Override
    public boolean supportServiceDiscoveryMode(ServiceDiscoveryMode serviceDiscoveryMode, ILogger logger)
    {
        LogUtilities.logFunctionEntrance(logger, serviceDiscoveryMode);
        // Only direct connections are accepted. Any discovery mode is refused.
        return ServiceDiscoveryMode.NO_SERVICE_DISCOVERY == serviceDiscoveryMode;
    }

    /**
     * Makes pooled HTTP connections expire once idle, so that a connection the server or a load balancer has
     * dropped meanwhile is not reused.
     *
     * @param settings the connection settings.
     * @param builder the builder of the HTTP client.
     */
    public static void applyIdleHttpConnectionExpiry(HiveJDBCSettings settings, HttpClientBuilder builder)
    {
        // Pooled connections idle for more than 60 s are closed by a background evictor, not
        // reused.
        builder.evictExpiredConnections().evictIdleConnections(IDLE_HTTP_CONNECTION_EXPIRY_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Builds the transport to settings.m_host and m_port. For HTTP: {@code http(s)://host:port/httpPath}, SSL
     * per the server SSL settings, the HTTP proxy, Basic authentication with UID and PWD (AuthMech 3; UID "token"
     * with a personal access token as PWD) unless OAuth sends a Bearer token, SPNEGO for Kerberos (AuthMech 1),
     * and the socket timeout as connect and read timeout. For BINARY and SASL see
     * {@link #createSocketTransport(HiveJDBCSettings, ILogger)}. SAML SSO (AuthMech 12) uses SSOSAMLTHttpClient and needs
     * SSL unless SSOTestingAllowNonSSL.
     *
     * @throws ErrorException if the transport cannot be built or, for a socket, authentication fails.
     */
    protected TTransport createTransport(
        HiveJDBCSettings settings,
        IMessageSource messageSource,
        Locale locale,
        ILogger logger) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(logger, settings.m_transportMode, settings.m_host, settings.m_port);
        // BINARY and SASL modes use a socket rather than an HTTP client.
        if (TransportMode.HTTP != settings.m_transportMode)
        {
            return createSocketTransport(settings, logger);
        }
        // m_forceSSL turns SSL on even when no server SSL settings are present.
        boolean ssl = settings.m_forceSSL || (null != settings.m_serverSSLSettings && settings.m_serverSSLSettings.m_enableSSL);
        boolean sso = AuthMech.SAML_2_0 == settings.m_authMech;
        // SAML SSO over plain HTTP is refused unless the testing flag allows it.
        if (sso && !ssl && !settings.m_ssoSamlSettings.m_ssoTestingAllowNonSSL)
        {
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                HiveJDBCMessageKey.INVALID_TRANSPORT_MODE_FOR_AUTH_MECH.name(),
                new String[] { settings.m_authMech.getDisplayName(), "HTTP with SSL (ssl=1)" });
        }
        String path = (null == settings.m_httpPath) ? "" : settings.m_httpPath.trim();
        String url = (ssl ? "https://" : "http://") + settings.m_host + ":" + settings.m_port
            + (path.startsWith("/") ? "" : "/") + path;

        HttpClientBuilder builder = HttpClientBuilder.create();
        if (ssl)
        {
            builder.setSSLSocketFactory(CommonUtils.getSSLConnectionSocketFactory(settings.m_host, settings.m_serverSSLSettings));
        }
        ProxySettings proxy = settings.m_proxySettings;
        // The proxy is used only when it is enabled and the host is not on its bypass list.
        if (null != proxy && proxy.m_useProxy && !CommonUtils.isHostInProxyBypassList(proxy, settings.m_host))
        {
            HttpClientFactory.setProxySettings(builder, proxy, logger);
        }
        if (AuthMech.SASL_KERBEROS == settings.m_authMech)
        {
            // The Kerberos login runs while the transport is built, once per connection. The
            // interceptor is added first, ahead of any others.
            builder.addInterceptorFirst(KerberosAuthenticator.spnegoInterceptor(settings, KerberosAuthenticator.login(settings)));
        }
        applyIdleHttpConnectionExpiry(settings, builder);
        // The HTTP client and the transport share this one cookie store.
        CookieStore cookieStore = new BasicCookieStore();
        builder.setDefaultCookieStore(cookieStore);

        TETHttpClient transport;
        try
        {
            transport = sso
                ? new SSOSAMLTHttpClient(url, builder.build(), settings.m_thriftHTTPSettings, settings.m_ssoSamlSettings,
                    cookieStore, logger)
                : new TETHttpClient(url, builder.build(), settings.m_thriftHTTPSettings, cookieStore, logger);
        }
        catch (TTransportException e)
        {
            // initCause keeps the Thrift error as the cause.
            ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                HiveJDBCMessageKey.HIVE_COMMUNICATION_ERR.name(), e.getMessage());
            ex.initCause(e);
            throw ex;
        }
        // One value serves as both connect and read timeout.
        transport.setConnectTimeout(settings.m_timeout);
        transport.setReadTimeout(settings.m_timeout);
        // Basic authentication is used only for UIDPWD without OAuth. A null password is sent as
        // empty; user "u" with password "p" gives "Basic dTpw".
        if (!settings.m_thriftHTTPSettings.m_isOAuth && AuthMech.UIDPWD == settings.m_authMech)
        {
            String credentials = settings.m_username + ":" + ((null == settings.m_password) ? "" : settings.m_password);
            transport.setCustomHeader("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return transport;
    }

    /**
     * Builds the transport of transport modes BINARY and SASL: a socket to settings.m_host and m_port, over TLS
     * checked against the server SSL settings when SSL is on, with the socket timeout as connect and read
     * timeout. Without authentication over BINARY (AuthMech 0 and 5) it is the plain Thrift socket; otherwise a
     * SASL transport, opened here: GSSAPI for Kerberos, DIGEST-MD5 with a delegation token, else PLAIN with UID
     * and PWD (AuthMech 2, 3 and 4).
     *
     * @throws ErrorException if the server cannot be reached or authentication fails.
     */
    private TTransport createSocketTransport(HiveJDBCSettings settings, ILogger logger) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(logger, settings.m_transportMode, settings.m_authMech);
        // The socket is created outside the try so that both catch blocks can close it.
        Socket socket = new Socket();
        try
        {
            // For both the connect and the read timeout, 0 means wait without limit.
            socket.connect(new InetSocketAddress(settings.m_host, settings.m_port), settings.m_timeout);
            socket.setSoTimeout(settings.m_timeout);
            if (settings.m_forceSSL || (null != settings.m_serverSSLSettings && settings.m_serverSSLSettings.m_enableSSL))
            {
                // TLS is layered over the already connected socket. Reassigning the variable lets
                // the catch blocks close the TLS socket once it exists.
                socket = CommonUtils.getSSLConnectionSocketFactory(settings.m_host, settings.m_serverSSLSettings)
                    .createLayeredSocket(socket, settings.m_host, settings.m_port, null);
            }
            TTransport transport = new TSocket(socket);
            // Only BINARY with NOAUTH skips SASL. SASL mode with NOAUTH still negotiates, with
            // PLAIN.
            if (TransportMode.BINARY == settings.m_transportMode && AuthMech.NOAUTH == settings.m_authMech)
            {
                return transport;
            }
            return openSaslTransport(settings, transport);
        }
        catch (IOException | TTransportException e)
        {
            closeQuietly(socket);
            ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                HiveJDBCMessageKey.HIVE_COMMUNICATION_ERR.name(), String.valueOf(e.getMessage()));
            // The cause is always a TTransportException, wrapping the IOException when needed.
            ex.initCause((e instanceof TTransportException) ? e : new TTransportException(e));
            throw ex;
        }
        catch (ErrorException e)
        {
            closeQuietly(socket);
            throw e;
        }
    }

    /**
     * Opens the SASL transport over the socket (as the Kerberos subject for GSSAPI).
     *
     * @throws TTransportException if the socket fails while negotiating.
     * @throws ErrorException if authentication fails.
     */
    private static TTransport openSaslTransport(HiveJDBCSettings settings, TTransport socket)
        throws ErrorException, TTransportException
    {
        Map<String, Object> properties = new HashMap<String, Object>();
        // Authentication only: no integrity or confidentiality layer is negotiated.
        properties.put(Sasl.QOP, "auth");
        Subject subject = null;
        try
        {
            SaslClient client;
            if (AuthMech.SASL_KERBEROS == settings.m_authMech)
            {
                subject = KerberosAuthenticator.login(settings);
                if (null != settings.m_userGSSCredential)
                {
                    properties.put(Sasl.CREDENTIALS, settings.m_userGSSCredential);
                }
                // The service name and the server host form the Kerberos service principal.
                client = Sasl.createSaslClient(new String[] { "GSSAPI" }, null, settings.m_krbServiceName,
                    KerberosAuthenticator.getServerHost(settings), properties, null);
            }
            else if (null != settings.m_delegationToken)
            {
                // DIGEST-MD5 uses "default" as the server name and the token as its credentials.
                client = Sasl.createSaslClient(new String[] { "DIGEST-MD5" }, null, null, "default", properties,
                    new SaslCallbackHandler(new DelegationToken(settings.m_delegationToken)));
            }
            else
            {
                client = Sasl.createSaslClient(new String[] { "PLAIN" }, null, null, settings.m_host, properties,
                    new SaslCallbackHandler(settings));
            }
            final TSaslClientTransport transport = new TSaslClientTransport(client, socket);
            // open runs inside doAs so GSSAPI can use the subject's Kerberos credentials.
            KerberosAuthenticator.doAs(subject, () -> {
                transport.open();
                return transport;
            });
            return transport;
        }
        catch (PrivilegedActionException e)
        {
            // A transport failure caused by I/O is rethrown as such, and the caller reports it as
            // a communication error. Anything else counts as failed authentication.
            if (e.getCause() instanceof TTransportException && e.getCause().getCause() instanceof IOException)
            {
                throw (TTransportException) e.getCause();
            }
            throw KerberosAuthenticator.authenticationError(e.getCause());
        }
        catch (IOException e)
        {
            // SaslException from createSaslClient is an IOException and ends up here.
            throw KerberosAuthenticator.authenticationError(e);
        }
    }

    /**
     * Close failures are ignored so that the original error is the one reported.
     */
    private static void closeQuietly(Socket socket)
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            // nothing more to do
        }
    }
}
