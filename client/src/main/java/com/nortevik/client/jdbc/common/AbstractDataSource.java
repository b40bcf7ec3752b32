package com.nortevik.client.jdbc.common;

import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * Base of the JDBC data source classes: a javax.sql.DataSource and ConnectionPoolDataSource configured with a URL
 * {@code jdbc:<sub-protocol>:<sub-name>} and optionally a user and password (they win over UID and PWD in the URL).
 * {@link #initialize(String)} creates the DSI driver; connections are made as the driver makes them.
 */
public abstract class AbstractDataSource implements DataSource, ConnectionPoolDataSource {

    static {
        AbstractDriver.installExceptionConverter();
    }

    private String m_url;

    private String m_userID;

    private String m_password;

    private int m_loginTimeout = 0;

    private PrintWriter m_logWriter;

    /** The factory of the JDBC objects, created on first use. */
    private IJDBCObjectFactory m_objectFactory = null;

    /**
     * Creates the DSI driver unless one exists already. An error is reported by the first getConnection call.
     *
     * @param dsiDriverClassName the class name of the DSI driver.
     */
    public static void initialize(String dsiDriverClassName) {
        AbstractDriver.installExceptionConverter();
        try {
            AbstractDriver.initializeDSIDriver(dsiDriverClassName);
        } catch (SQLException e) {
            // Kept by AbstractDriver and thrown when a connection is asked for.
        }
    }

    /**
     * @param url the connection URL, {@code jdbc:<sub-protocol>:<sub-name>}.
     */
    public void setURL(String url) {
        m_url = url;
    }

    /**
     * @return the connection URL.
     */
    public String getURL() {
        return m_url;
    }

    /**
     * @param userID the user (UID setting).
     */
    public void setUserID(String userID) {
        m_userID = userID;
    }

    /**
     * @return the user (UID setting).
     */
    public String getUserID() {
        return m_userID;
    }

    /**
     * @param password the password (PWD setting).
     */
    public void setPassword(String password) {
        m_password = password;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return getConnection(m_userID, m_password);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return connect(username, password);
    }

    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        return getPooledConnection(m_userID, m_password);
    }

    @Override
    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        return getObjectFactory().newPooledConnection(connect(user, password));
    }

    @Override
    public int getLoginTimeout() {
        return m_loginTimeout;
    }

    @Override
    public void setLoginTimeout(int seconds) {
        m_loginTimeout = seconds;
    }

    @Override
    public PrintWriter getLogWriter() {
        return m_logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter out) {
        m_logWriter = out;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (!iface.isInstance(this)) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_ATTRIBUTE,
                AbstractDriver.newWarningListener(), ExceptionType.DEFAULT, iface.getName());
        }
        return iface.cast(this);
    }

    /**
     * @return the sub-protocol of the URLs this data source accepts, e.g. "spark".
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

    private SConnection connect(String user, String password) throws SQLException {
        String prefix = "jdbc:" + getSubProtocol() + ":";
        if (null == m_url || !m_url.regionMatches(true, 0, prefix, 0, prefix.length())) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_URL,
                AbstractDriver.newWarningListener(), ExceptionType.NON_TRANSIENT_CONNECTION, m_url);
        }
        Properties props = AbstractDriver.parseURL(m_url, null, getSubProtocol(), this::parseSubName);
        setSetting(props, "UID", user);
        setSetting(props, "PWD", password);
        return AbstractDriver.connect(getObjectFactory(), m_url, props, m_loginTimeout);
    }

    /** Sets a setting given as an argument, replacing the URL's under any spelling of the key. */
    private static void setSetting(Properties props, String key, String value) {
        if (null != value) {
            props.stringPropertyNames().stream().filter(key::equalsIgnoreCase).forEach(props::remove);
            props.setProperty(key, value);
        }
    }

    private synchronized IJDBCObjectFactory getObjectFactory() {
        if (null == m_objectFactory) {
            m_objectFactory = createIJDBCObjectFactory();
        }
        return m_objectFactory;
    }
}
