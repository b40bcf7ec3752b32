package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IDriver;
import com.nortevik.client.dsi.core.interfaces.IEnvironment;
import com.nortevik.client.dsi.core.utilities.ConnSettingRequestMap;
import com.nortevik.client.dsi.core.utilities.ConnSettingResponseMap;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.core.LoginTimeoutConnection;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.jdbc.jdbc42.S42DriverAction;
import com.nortevik.client.support.DefaultMessageSource;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the JDBC driver classes. {@link #initialize(AbstractDriver, String)} registers the driver with the
 * DriverManager and creates the DSI driver; {@link #connect(String, Properties)} accepts URLs
 * {@code jdbc:<sub-protocol>:<sub-name>}, turns the sub-name and the properties into connection settings, connects
 * a DSI connection within the DriverManager login timeout and wraps it in the connection of the object factory.
 */
public abstract class AbstractDriver implements Driver {

    /** Property key of the driver version of the DSI driver (e.g. "02.07.04.1015"). */
    private static final int DRIVER_VERSION_PROPERTY = 5;

    /** The environment all connections are created in. */
    private static IEnvironment s_environment = null;

    /** Why the DSI driver could not be created, or null. */
    private static SQLException s_initError = null;

    /** The factory of the JDBC objects, created on first use. */
    private IJDBCObjectFactory m_objectFactory = null;

    static {
        installExceptionConverter();
    }

    /**
     * Registers the driver with the DriverManager and creates the DSI driver (unless one exists already).
     *
     * @param driver the driver to register.
     * @param dsiDriverClassName the class name of the DSI driver.
     * @throws SQLException if the driver cannot be registered or the DSI driver cannot be created.
     */
    public static void initialize(AbstractDriver driver, String dsiDriverClassName) throws SQLException {
        installExceptionConverter();
        DriverManager.registerDriver(driver, new S42DriverAction());
        initializeDSIDriver(dsiDriverClassName);
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        String prefix = "jdbc:" + getSubProtocol() + ":";
        return null != url && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return connect(getObjectFactory(), url, parseURL(url, info), DriverManager.getLoginTimeout());
    }

    /**
     * @return the settings the URL and the properties still lack: required ones first, then optional ones.
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        List<DriverPropertyInfo> result = new ArrayList<DriverPropertyInfo>();
        if (!acceptsURL(url)) {
            return new DriverPropertyInfo[0];
        }
        checkInitialized();
        Properties props = parseURL(url, info);
        IConnection connection = null;
        try {
            connection = getEnvironment().createConnection();
            ConnSettingResponseMap response = connection.updateConnectionSettings(toRequestMap(props));
            for (String key : response.getRequiredSettings()) {
                DriverPropertyInfo property = new DriverPropertyInfo(key, null);
                property.required = true;
                result.add(property);
            }
            for (String key : response.getOptionalSettings()) {
                result.add(new DriverPropertyInfo(key, props.getProperty(key)));
            }
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, newWarningListener(), getDriverLog());
        } finally {
            if (null != connection) {
                connection.close();
            }
        }
        return result.toArray(new DriverPropertyInfo[0]);
    }

    @Override
    public int getMajorVersion() {
        return getVersionPart(0);
    }

    @Override
    public int getMinorVersion() {
        return getVersionPart(1);
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * @return the sub-protocol of the URLs this driver accepts, e.g. "databricks".
     */
    protected abstract String getSubProtocol();

    /**
     * Parses the sub-name of a URL (what follows "jdbc:sub-protocol:") into connection settings.
     *
     * @param subName the sub-name.
     * @param props receives the settings.
     * @return false if the sub-name is malformed.
     */
    protected abstract boolean parseSubName(String subName, Properties props);

    /**
     * @return a new factory of the JDBC objects.
     */
    protected abstract JDBCObjectFactory createJDBCObjectFactory();

    /**
     * @return a new factory of the JDBC objects; by default the one of {@link #createJDBCObjectFactory()}.
     */
    protected IJDBCObjectFactory createIJDBCObjectFactory() {
        return createJDBCObjectFactory();
    }

    //
    // Shared with AbstractDataSource.
    //

    /**
     * Installs the driver's ExceptionConverter unless one is installed.
     */
    static synchronized void installExceptionConverter() {
        if (null == ExceptionConverter.getInstance()) {
            ExceptionConverter.setInstance(new JDBCExceptionConverter());
        }
    }

    /**
     * Creates the DSI driver unless one exists; remembers the error if it cannot be created.
     *
     * @param dsiDriverClassName the class name of the DSI driver.
     * @throws SQLException if the DSI driver cannot be created.
     */
    static synchronized void initializeDSIDriver(String dsiDriverClassName) throws SQLException {
        try {
            DSIDriverSingleton.initialize(dsiDriverClassName);
        } catch (Throwable e) {
            Throwable cause = (null != e.getCause()) ? e.getCause() : e;
            s_initError = ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.REGISTER_DRIVER,
                newWarningListener(), ExceptionType.DEFAULT, String.valueOf(cause));
            s_initError.initCause(cause);
            throw s_initError;
        }
    }

    /**
     * @return a warning listener with the DSI driver's message source and locale (or the default ones).
     */
    static SWarningListener newWarningListener() {
        IDriver driver = DSIDriverSingleton.getInstance();
        return (null == driver) ? new SWarningListener(new DefaultMessageSource(), Locale.getDefault())
            : new SWarningListener(driver.getMessageSource(), driver.getLocale());
    }

    /**
     * Copies the properties into new ones, the user and password as UID and PWD, then adds the settings of the
     * URL's sub-name (they win over the properties).
     *
     * @param url the connection URL, starting with "jdbc:sub-protocol:".
     * @param info the properties, may be null.
     * @param subProtocol the sub-protocol.
     * @param driver parses the sub-name.
     * @return the settings.
     * @throws SQLException if the URL is malformed.
     */
    static Properties parseURL(String url, Properties info, String subProtocol, SubNameParser driver)
        throws SQLException {
        Properties props = new Properties();
        if (null != info) {
            for (String key : info.stringPropertyNames()) {
                props.setProperty(key, info.getProperty(key));
            }
        }
        moveKey(props, "user", "UID");
        moveKey(props, "password", "PWD");
        String subName = url.substring(("jdbc:" + subProtocol + ":").length());
        if (!driver.parse(subName, props)) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_URL, newWarningListener(),
                ExceptionType.NON_TRANSIENT_CONNECTION, url);
        }
        return props;
    }

    /**
     * Connects: checks the settings with a new DSI connection, connects it within the login timeout and wraps it
     * in a JDBC connection of the factory.
     *
     * @param factory the factory of the JDBC objects.
     * @param url the connection URL.
     * @param props the connection settings.
     * @param loginTimeout the login timeout in seconds, 0 for none.
     * @return the connection.
     * @throws SQLException if a required setting is missing or the connection fails.
     */
    static SConnection connect(IJDBCObjectFactory factory, String url, Properties props, int loginTimeout)
        throws SQLException {
        checkInitialized();
        SWarningListener listener = newWarningListener();
        IConnection connection = null;
        try {
            ConnSettingRequestMap request = toRequestMap(props);
            connection = getEnvironment().createConnection();
            connection.registerWarningListener(listener);
            ConnSettingResponseMap response = connection.updateConnectionSettings(request);
            if (!response.getRequiredSettings().isEmpty()) {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.REQUIRED_KEYS_MSG, listener,
                    ExceptionType.NON_TRANSIENT_CONNECTION, String.join(", ", response.getRequiredSettings()));
            }
            if (connection instanceof LoginTimeoutConnection) {
                ((LoginTimeoutConnection) connection).setLoginTimeout(loginTimeout);
            }
            connection.connect(request);
            return factory.newConnection(connection, url);
        } catch (Exception e) {
            ILogger log = (null == connection) ? getDriverLog() : connection.getConnectionLog();
            if (null != connection) {
                connection.close();
            }
            throw ExceptionConverter.getInstance().toSQLException(e, listener, log);
        }
    }

    /**
     * Parses a sub-name into settings (the parseSubName of a driver or data source).
     */
    interface SubNameParser {
        boolean parse(String subName, Properties props);
    }

    //
    // Helpers.
    //

    private Properties parseURL(String url, Properties info) throws SQLException {
        return parseURL(url, info, getSubProtocol(), this::parseSubName);
    }

    private synchronized IJDBCObjectFactory getObjectFactory() {
        if (null == m_objectFactory) {
            m_objectFactory = createIJDBCObjectFactory();
        }
        return m_objectFactory;
    }

    private static void checkInitialized() throws SQLException {
        if (null == DSIDriverSingleton.getInstance()) {
            throw (null != s_initError) ? s_initError : ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.REGISTER_DRIVER, newWarningListener(), ExceptionType.DEFAULT, "no DSI driver");
        }
    }

    private static synchronized IEnvironment getEnvironment() throws Exception {
        if (null == s_environment) {
            s_environment = DSIDriverSingleton.getInstance().createEnvironment();
        }
        return s_environment;
    }

    private static ILogger getDriverLog() {
        IDriver driver = DSIDriverSingleton.getInstance();
        return (null == driver) ? null : driver.getDriverLog();
    }

    private static ConnSettingRequestMap toRequestMap(Properties props) {
        ConnSettingRequestMap request = new ConnSettingRequestMap();
        for (String key : props.stringPropertyNames()) {
            request.setProperty(key, new Variant(0, props.getProperty(key)));
        }
        return request;
    }

    private static void moveKey(Properties props, String from, String to) {
        String value = props.getProperty(from);
        props.remove(from);
        if (null != value && null == props.getProperty(to)) {
            props.setProperty(to, value);
        }
    }

    private static int getVersionPart(int index) {
        IDriver driver = DSIDriverSingleton.getInstance();
        Variant version = (null == driver) ? null : driver.getProperty(DRIVER_VERSION_PROPERTY);
        try {
            return Integer.parseInt(version.getString().split("\\.")[index]);
        } catch (Exception e) {
            LogUtilities.logDebug(e, getDriverLog());
            return 0;
        }
    }
}
