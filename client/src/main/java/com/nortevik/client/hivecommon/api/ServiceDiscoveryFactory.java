/*
 * Builds a HiveServer2 client over a Thrift binary protocol. Its transport is either opened
 * directly to the configured host and port, or found by walking the servers a subclass supplies
 * through getNextServer. In discovery mode each candidate host and port is written into the shared
 * settings before connecting, so after success the settings name the server actually reached. Each
 * failed attempt is wrapped, posted as a warning, logged and kept in m_cacheExp; that failure
 * later becomes the cause of the error raised when no server could be reached. Subclasses also
 * decide which discovery modes they support.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.hivecommon.AuthMech;
import com.nortevik.client.hivecommon.HiveCommonJDBC;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.ServiceDiscoveryMode;
import com.nortevik.client.hivecommon.core.CoreUtils;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCExceptionUtils;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TBinaryProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransport;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.WarningCode;
import com.nortevik.client.support.exceptions.ErrorException;

/** 
 * Hive client factory that uses service discovery to establish the connection to a server.
 */
public abstract class ServiceDiscoveryFactory extends HiveServer2ClientFactory {

    /**
     * Holds the most recent connection failure from the discovery loop. It lives on the factory,
     * so it outlives the call that set it.
     */
    protected ErrorException m_cacheExp;

    @Override
    public IHiveClient<?> createClient(HiveJDBCSettings settings, ILogger logger, IWarningListener warningListener)
            throws ErrorException {
        LogUtilities.logFunctionEntrance(logger, settings, logger, warningListener);

        TTransport transport = createDiscoveredTransport(settings, logger, warningListener);

        return new HS2Client(settings, new TBinaryProtocol(transport), logger, warningListener);
    }

    /**
     * @return the transport to the server named by the settings, or to the first discovered server that could be
     *         connected to.
     * @throws ErrorException if no server could be discovered.
     */
    protected TTransport createDiscoveredTransport(HiveJDBCSettings settings, ILogger logger,
            IWarningListener warningListener) throws ErrorException {
        TTransport transport = null;

        if (ServiceDiscoveryMode.NO_SERVICE_DISCOVERY == settings.m_serviceDiscoveryMode) {
            // Connect directly to the user provided host and port.
            transport = createTransport(settings, warningListener.getMessageSource(), warningListener.getLocale(), logger);
        } else {
            // Try the discovered servers in turn until one accepts the connection.
            transport = createTransportFromServers(settings, transport, logger, warningListener);

            // throwUnableToDiscoverServersError always throws, so a null transport never reaches
            // the return.
            if (null == transport) {
                throwUnableToDiscoverServersError(settings.m_serviceDiscoveryMode);
            }
        }
        return transport;
    }

    @Override
    public abstract boolean supportServiceDiscoveryMode(ServiceDiscoveryMode mode, ILogger logger);

    /**
     * @return the transport to the first server that could be connected to, or null if there is none.
     */
    protected TTransport createTransportFromServers(HiveJDBCSettings settings, TTransport transport, ILogger logger,
            IWarningListener warningListener) throws ErrorException {
        LogUtilities.logFunctionEntrance(logger, settings, transport, logger, warningListener);

        String nextHost = null;
        // The host placeholder stands for each server tried, not only the first.
        boolean hostPlaceholder = "_HOST".equals(settings.m_krbHostFQDN);

        // The loop ends only when getNextServer returns null or a transport opens. Any failure,
        // including a malformed entry, moves on to the next server, so getNextServer must
        // eventually return null or the loop never ends.
        while (true) {
            try {
                nextHost = getNextServer(settings, logger);
                if (null == nextHost) {
                    break;
                }

                // An entry such as node1:10000 gives host node1 and port 10000. An entry without a
                // colon, or with a non-numeric port, throws here and is handled like a failed
                // connection.
                String[] hostPort = nextHost.split(HOST_PORT_SEPARATOR);
                settings.m_host = hostPort[0];
                settings.m_port = Integer.parseInt(hostPort[1]);

                // For example, with _HOST configured, m_krbHostFQDN becomes node1 for node1:10000
                // and then node2 for the next server tried.
                if (AuthMech.SASL_KERBEROS == settings.m_authMech && hostPlaceholder)
                {
                    settings.m_krbHostFQDN = settings.m_host;
                }

                LogUtilities.logInfo("Trying to connect to : " + settings.m_host + " on port: " + settings.m_port, logger);//$NON-NLS-1$ //$NON-NLS-2$

                // If this throws, transport keeps its earlier value, which is null unless the
                // caller passed in a non-null one.
                transport = createTransport(settings, warningListener.getMessageSource(), warningListener.getLocale(),
                        logger);
            } catch (Exception e) {
                //Set the locale/MessageSource of driver to construct the message
                if (e instanceof ErrorException) {
                    ((ErrorException) e).loadMessage(DSIDriverSingleton.getInstance().getMessageSource(),
                            DSIDriverSingleton.getInstance().getLocale());
                }
                //Wrap the failure and go on with the next server
                ErrorException exp = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                        HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_CONNECTION_ERROR.name(), new String[] {
                                String.valueOf(settings.m_serviceDiscoveryMode), nextHost, e.getMessage() });
                // The wrapper names the discovery mode, the host entry and the original message,
                // which loadMessage above rendered in the driver's locale for ErrorException
                // failures. The original failure stays reachable as the cause.
                exp.initCause(e);

                //cache the exception
                m_cacheExp = exp;

                LogUtilities.logDebug("Unable to connect to server : " + nextHost, logger);

                // Each failed server posts its own warning, so a caller may see several warnings
                // even when a later server connects.
                logExceptionAndPostWarning(exp, logger, warningListener);

            }

            if (null != transport) {

                LogUtilities.logDebug("Connected to server: " + nextHost, logger);

                break;
            }

        }

        // When m_zkTestingEnabled is set, the method never returns normally. It throws the cached
        // failure if nothing connected and a failure was cached; otherwise it throws an emulation
        // error naming the host and port now held in settings.
        if (settings.m_zookeeperSettings.m_zkTestingEnabled) {
            if (transport == null && m_cacheExp != null) {
                throw m_cacheExp;
            }
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                    HiveJDBCMessageKey.ZOOKEEPER_EMULATION_ERROR.name(),
                    new String[] { settings.m_host, String.valueOf(settings.m_port) });
        }

        return transport;
    }

    protected static final String HOST_PORT_SEPARATOR = ":";

    /**
     * Returns the next candidate as a host and port joined by HOST_PORT_SEPARATOR, or null when
     * none are left.
     */
    protected abstract String getNextServer(HiveJDBCSettings settings, ILogger logger);

    protected void logExceptionAndPostWarning(ErrorException exp, ILogger logger, IWarningListener warningListener) {
        LogUtilities.logFunctionEntrance(logger, exp, logger, warningListener);

        CoreUtils.postWarning(exp, warningListener, WarningCode.GENERAL_WARNING, HiveCommonJDBC.HIVE_ERROR, exp.getLocalizedMessage());
        HiveJDBCExceptionUtils.logException(exp, logger);
    }

    /**
     * Always throws. If a connection failure was cached, its message is reloaded in the driver's
     * locale and it becomes the cause.
     */
    protected void throwUnableToDiscoverServersError(ServiceDiscoveryMode serviceDiscoveryMode) throws ErrorException {
        ErrorException exp = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_NO_SERVERS.name(),
                new String[] { String.valueOf(serviceDiscoveryMode) });

        if (null != m_cacheExp) {
            //Set the locale/MessageSource of driver to construct the message
            m_cacheExp.loadMessage(DSIDriverSingleton.getInstance().getMessageSource(),
                    DSIDriverSingleton.getInstance().getLocale());
            exp.initCause(m_cacheExp);

        }
        throw exp;
    }

}
