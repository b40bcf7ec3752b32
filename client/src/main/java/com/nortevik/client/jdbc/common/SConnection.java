/*
 * Adapts a DSI connection to the java.sql.Connection contract. Creating a statement first checks
 * that the connection is open. It then gets a new DSI statement, has the object factory wrap it,
 * and records the wrapper in a child list so that closing the connection closes the statements
 * first. Transaction calls first consult the autocommit property, then make their DSI calls under
 * a lock they all share. Isolation level, holdability and the read-only flag live only in fields
 * of this object. DSI failures become SQLExceptions through the exception converter, which is
 * given the warning listener and logger. The object factory must be set, by constructor or setter,
 * before any statement, metadata or array is created.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.impl.DSIConnection;
import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IDriver;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.utilities.WrapperUtilities;
import com.nortevik.client.jdbc.interfaces.IDatabaseMetaData;
import com.nortevik.client.jdbc.interfaces.IJDBCConnection;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.jdbc.interfaces.IJDBCPreparedStatement;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The JDBC connection: implements java.sql.Connection over a DSI connection ({@link IConnection}). Statements,
 * prepared and callable statements, metadata and arrays come from the driver's object factory; transactions,
 * client info and native SQL are delegated to the DSI connection. Autocommit is the DSI connection property 19,
 * transaction support property 136 ('\0' = none) and the current catalog property 22.
 */
public abstract class SConnection implements IJDBCConnection {

    /** Property key of the transaction support of the DSI connection (a character, '\0' = none). */
    private static final int TRANSACTION_SUPPORT_PROPERTY = 136;

    /** Property key of the current catalog of the DSI connection. */
    private static final int CURRENT_CATALOG_PROPERTY = 22;

    /** The DSI connection. */
    protected IConnection m_connection;

    /** The connection log. */
    protected ILogger m_logger;

    /** The listener collecting the warnings of this connection. */
    protected SWarningListener m_warningListener;

    /** Lock held while the transaction state changes. */
    protected final Object m_transactionLock = new Object();

    /** The connection URL. */
    private final String m_url;

    /** The factory of the JDBC objects. */
    private IJDBCObjectFactory m_objectFactory;

    /** The statements created by this connection that may still be open. */
    private final List<Statement> m_statements = new ArrayList<Statement>();

    /** The metadata object, created on first use. */
    private IDatabaseMetaData m_metaData = null;

    /**
     * Set by close or markClosed and never cleared. It is volatile so a close on one thread is
     * seen by checkIfOpen on another without a lock.
     */
    private volatile boolean m_isClosed = false;

    /**
     * Read-only flag as last set by the application; starts false.
     */
    private boolean m_readOnly = false;

    /**
     * Holdability used by the statement overloads that take none; setHoldability accepts only the
     * two ResultSet holdability constants.
     */
    private int m_holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    /** The isolation level set by the application, -1 until set. */
    private int m_isolation = -1;

    /** Counter naming the unnamed savepoints. */
    private int m_savepointCounter = 0;

    /**
     * Creates a connection whose object factory is set by the factory that creates it.
     *
     * @param connection the connected DSI connection.
     * @param url the connection URL.
     * @throws SQLException if an error occurs.
     */
    protected SConnection(IConnection connection, String url) throws SQLException {
        // Leaves the factory null, so setJDBCObjectFactory must be called before statements,
        // metadata or arrays are created.
        this(connection, url, null);
    }

    /**
     * @param connection the connected DSI connection.
     * @param url the connection URL.
     * @param objectFactory the factory of the JDBC objects.
     * @throws SQLException if an error occurs.
     */
    protected SConnection(IConnection connection, String url, IJDBCObjectFactory objectFactory) throws SQLException {
        m_connection = connection;
        m_url = url;
        m_objectFactory = objectFactory;
        // The logger comes from the DSI connection, so log lines from this wrapper land in the
        // same connection log.
        m_logger = connection.getConnectionLog();
        IWarningListener listener = connection.getWarningListener();
        // Reuses the DSI connection's listener when it already is an SWarningListener, so both
        // layers share one warning chain. Otherwise a new one is built from the driver's message
        // source and the connection locale, then registered so later DSI warnings reach
        // getWarnings.
        if (listener instanceof SWarningListener) {
            m_warningListener = (SWarningListener) listener;
        } else {
            IDriver driver = DSIDriverSingleton.getInstance();
            m_warningListener = new SWarningListener(driver.getMessageSource(), connection.getLocale());
            connection.registerWarningListener(m_warningListener);
        }
        LogUtilities.logFunctionEntrance(m_logger, connection, url);
    }

    /**
     * @return the DSI connection.
     */
    @Override
    public IConnection getDSIConnection() {
        return m_connection;
    }

    /**
     * @return the DSI connection.
     */
    public IConnection getConnection() {
        // Returns the same object as getDSIConnection.
        return m_connection;
    }

    @Override
    public SWarningListener getWarningListener() {
        return m_warningListener;
    }

    /**
     * @return the factory of the JDBC objects.
     */
    public IJDBCObjectFactory getJDBCObjectFactory() {
        return m_objectFactory;
    }

    /**
     * @param objectFactory the factory of the JDBC objects, set by the factory that created this connection.
     */
    void setJDBCObjectFactory(IJDBCObjectFactory objectFactory) {
        // Package-private, so only classes in this package can supply the factory after
        // construction.
        m_objectFactory = objectFactory;
    }

    /**
     * @return the connection URL.
     */
    public String getURL() {
        return m_url;
    }

    //
    // Statements.
    //

    @Override
    public Statement createStatement() throws SQLException {
        // Defaults to forward-only, read-only result sets and, through the two-argument overload,
        // the current holdability.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // Reads m_holdability at call time, so a later setHoldability affects statements created
        // afterwards.
        return createStatement(resultSetType, resultSetConcurrency, m_holdability);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, resultSetType, resultSetConcurrency, resultSetHoldability);
        checkIfOpen();
        try {
            // Each call gets a fresh DSI statement from m_connection. The factory wraps it with
            // this connection as parent and the result set type; concurrency is applied afterwards
            // by addChild.
            return addChild(m_objectFactory.newStatement(m_connection.createStatement(), this, resultSetType),
                resultSetConcurrency);
        } catch (Exception e) {
            // Any exception from the DSI call, the factory or addChild is handed to the converter
            // along with the warning listener and logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public IJDBCPreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Prepares a statement; the driver returns no generated keys, so the request for them is ignored.
     */
    @Override
    public IJDBCPreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return prepareStatement(sql);
    }

    /**
     * Prepares a statement; the driver returns no generated keys, so the request for them is ignored.
     */
    @Override
    public IJDBCPreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return prepareStatement(sql);
    }

    /**
     * Prepares a statement; the driver returns no generated keys, so the request for them is ignored.
     */
    @Override
    public IJDBCPreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return prepareStatement(sql);
    }

    @Override
    public IJDBCPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, m_holdability);
    }

    @Override
    public IJDBCPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
        int resultSetHoldability) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        checkIfOpen();
        try {
            // Same flow as createStatement, with the SQL text also handed to the factory.
            return addChild(
                m_objectFactory.newPreparedStatement(sql, m_connection.createStatement(), this, resultSetType),
                resultSetConcurrency);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, m_holdability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
        int resultSetHoldability) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        checkIfOpen();
        try {
            // The callable wrapper is registered as a child too, so closing the connection closes
            // it.
            return addChild(
                m_objectFactory.newCallableStatement(sql, m_connection.createStatement(), this, resultSetType),
                resultSetConcurrency);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        checkIfOpen();
        try {
            // The rewritten text comes entirely from the DSI connection.
            return m_connection.toNativeSQL(sql);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    //
    // Transactions.
    //

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, autoCommit);
        checkIfOpen();
        // Holding the lock makes the mode check, the commit and the property write one step with
        // respect to the DSI calls in commit, rollback and the savepoint methods, which take the
        // same lock.
        synchronized (m_transactionLock) {
            try {
                // No-op when the mode is unchanged, so turning autocommit on twice issues no extra
                // commit.
                if (autoCommit == getAutoCommit()) {
                    return;
                }
                // Leaving autocommit is refused when transaction support is missing; turning it on
                // skips this check.
                if (!autoCommit && !supportsTransactions()) {
                    throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE,
                        m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
                }
                if (autoCommit) {
                    // Turning autocommit on commits the open transaction.
                    m_connection.commit();
                }
                // The mode is stored as a long 1 or 0, which getAutoCommit reads back with
                // getLong.
                m_connection.setProperty(DSIConnection.AUTOCOMMIT_PROPERTY,
                    new Variant(3, Long.valueOf(autoCommit ? 1L : 0L)));
            } catch (Exception e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        checkIfOpen();
        try {
            Variant value = m_connection.getProperty(DSIConnection.AUTOCOMMIT_PROPERTY);
            // A missing property counts as autocommit on, the JDBC default; any non-zero value
            // means on.
            return null == value || 0 != value.getLong();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public void commit() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Checked before taking the lock. With autocommit on, commit fails with COMMIT_AUTOCOMMIT
        // and never reaches the DSI connection. Because getAutoCommit runs checkIfOpen, a closed
        // connection fails with connection-closed instead.
        checkNotAutoCommit(JDBCMessageKey.COMMIT_AUTOCOMMIT);
        synchronized (m_transactionLock) {
            try {
                m_connection.commit();
            } catch (Exception e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
    }

    @Override
    public void rollback() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        // As in commit, autocommit on or a closed connection fails here before the lock is taken.
        checkNotAutoCommit(JDBCMessageKey.ROLLBACK_AUTOCOMMIT);
        synchronized (m_transactionLock) {
            try {
                m_connection.rollback();
            } catch (Exception e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return setSavepoint(null);
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, name);
        checkNotAutoCommit(JDBCMessageKey.SAVEPOINT_AUTOCOMMIT);
        synchronized (m_transactionLock) {
            try {
                // The counter also advances for named savepoints, so unnamed ids can skip numbers.
                // After setSavepoint("a") then setSavepoint(), the second has id 2 and DSI name
                // SP2. The number is used even if the DSI call below fails.
                SSavepoint savepoint = new SSavepoint(++m_savepointCounter, name);
                // The savepoint object is returned only after the DSI connection accepts the name.
                m_connection.createSavepoint(savepoint.m_dsiName);
                return savepoint;
            } catch (Exception e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, savepoint);
        checkNotAutoCommit(JDBCMessageKey.ROLLBACK_AUTOCOMMIT);
        synchronized (m_transactionLock) {
            try {
                // The DSI rollback is by name. Any SSavepoint passes toSSavepoint, including one
                // made by another SConnection instance.
                m_connection.rollback(toSSavepoint(savepoint).m_dsiName);
            } catch (Exception e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, savepoint);
        // Only openness is checked here, not the autocommit mode as in rollback(Savepoint).
        checkIfOpen();
        synchronized (m_transactionLock) {
            try {
                m_connection.releaseSavepoint(toSSavepoint(savepoint).m_dsiName);
            } catch (Exception e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, level);
        checkIfOpen();
        // Only the five Connection isolation constants are accepted. Any other int, such as 3 or
        // 16, fails with UNKNOWN_ISOLATION carrying the value as text.
        if (Connection.TRANSACTION_NONE != level && Connection.TRANSACTION_READ_UNCOMMITTED != level
            && Connection.TRANSACTION_READ_COMMITTED != level && Connection.TRANSACTION_REPEATABLE_READ != level
            && Connection.TRANSACTION_SERIALIZABLE != level) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.UNKNOWN_ISOLATION,
                m_warningListener, ExceptionType.DEFAULT, String.valueOf(level));
        }
        // TRANSACTION_NONE passes whatever the support property says; any other level needs
        // transaction support.
        if (Connection.TRANSACTION_NONE != level && !supportsTransactions()) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.UNSUPPORTED_TXN_ISOLATION,
                m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED, level);
        }
        // Recorded in the field that getTransactionIsolation returns.
        m_isolation = level;
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        checkIfOpen();
        // Before any successful set, the level is derived: READ_COMMITTED when the data source
        // reports transaction support, NONE otherwise.
        if (-1 != m_isolation) {
            return m_isolation;
        }
        return supportsTransactions() ? Connection.TRANSACTION_READ_COMMITTED : Connection.TRANSACTION_NONE;
    }

    //
    // State.
    //

    @Override
    public void close() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        // A second close returns at once, without touching the DSI connection again.
        if (m_isClosed) {
            return;
        }
        // The flag is set before the physical close. Even if that close throws, the connection
        // reports closed and later calls fail in checkIfOpen.
        m_isClosed = true;
        closePhysicalConnection();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return m_isClosed;
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, timeout);
        // Zero and positive timeouts pass. The value plays no further part, since validity is the
        // closed flag plus the DSI isAlive answer.
        if (0 > timeout) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_TIMEOUT, m_warningListener,
                ExceptionType.DEFAULT, timeout);
        }
        // Short-circuits, so a closed connection never calls isAlive.
        return !m_isClosed && m_connection.isAlive();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Synchronized on this so concurrent first calls build a single metadata object; later
        // calls return the cached one.
        synchronized (this) {
            if (null == m_metaData) {
                m_metaData = m_objectFactory.newDatabaseMetaData(this, m_logger);
            }
            return m_metaData;
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        checkIfOpen();
        // A hint only: the data source decides what may be written.
        m_readOnly = readOnly;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        checkIfOpen();
        return m_readOnly;
    }

    /**
     * Ignored: the catalog is chosen by the connection settings (ConnCatalog).
     */
    @Override
    public void setCatalog(String catalog) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, catalog);
        checkIfOpen();
    }

    @Override
    public String getCatalog() throws SQLException {
        checkIfOpen();
        // Read from the DSI connection on each call; null when the property is absent.
        Variant catalog = m_connection.getProperty(CURRENT_CATALOG_PROPERTY);
        return (null == catalog) ? null : catalog.getString();
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        checkIfOpen();
        // Any value other than HOLD_CURSORS_OVER_COMMIT or CLOSE_CURSORS_AT_COMMIT fails with
        // UNKNOWN_HOLDABILITY, leaving the field unchanged.
        if (ResultSet.HOLD_CURSORS_OVER_COMMIT != holdability && ResultSet.CLOSE_CURSORS_AT_COMMIT != holdability) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.UNKNOWN_HOLDABILITY,
                m_warningListener, ExceptionType.DEFAULT, holdability);
        }
        m_holdability = holdability;
    }

    @Override
    public int getHoldability() throws SQLException {
        checkIfOpen();
        return m_holdability;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkIfOpen();
        // Returns the chain held by the listener, which includes DSI warnings whenever the
        // listener is shared with the DSI connection.
        return m_warningListener.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkIfOpen();
        m_warningListener.clear();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        checkIfOpen();
        // A new empty map on each call; changes to it affect nothing here.
        return new HashMap<String, Class<?>>();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        // notCapable checks openness first, so on a closed connection the connection-closed error
        // wins over not-capable.
        throw notCapable();
    }

    //
    // Client info.
    //

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        LogUtilities.logFunctionEntrance(m_logger, name);
        // Client info setters may only throw SQLClientInfoException, so the closed check is inline
        // with the CLIENT_INFO type instead of using checkIfOpen. The cast assumes the converter
        // yields that subtype for that type.
        if (m_isClosed) {
            throw (SQLClientInfoException) ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_warningListener, ExceptionType.CLIENT_INFO);
        }
        try {
            m_connection.setClientInfoProperty(name, value);
        } catch (Exception e) {
            SQLException ex = ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            // A converted error of another class is rewrapped with its message, SQL state and
            // code, a null failed-properties map, and the original as cause.
            throw (ex instanceof SQLClientInfoException) ? (SQLClientInfoException) ex
                : new SQLClientInfoException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), null, ex);
        }
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        LogUtilities.logFunctionEntrance(m_logger, properties);
        if (m_isClosed) {
            throw (SQLClientInfoException) ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_warningListener, ExceptionType.CLIENT_INFO);
        }
        // The given properties replace the current ones: the others are cleared.
        for (String name : m_connection.getClientInfo().stringPropertyNames()) {
            // Names only in the current set are cleared by passing null to the single-name setter.
            // Current {a, b} and given {b, c} clears a, then sets b and c.
            if (!properties.containsKey(name)) {
                setClientInfo(name, null);
            }
        }
        for (String name : properties.stringPropertyNames()) {
            // Each name goes through setClientInfo(String, String), so a failure stops the loop
            // and names already set stay set.
            setClientInfo(name, properties.getProperty(name));
        }
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        checkIfOpen();
        // Looks up one name in the full Properties from the DSI connection; null when absent.
        return m_connection.getClientInfo().getProperty(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        checkIfOpen();
        // Returns the Properties object the DSI connection gives.
        return m_connection.getClientInfo();
    }

    //
    // Object creation.
    //

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, typeName, elements);
        checkIfOpen();
        try {
            // The DSI connection builds the array from the type name and elements. The factory
            // wraps it together with this connection, the listener and the logger.
            return m_objectFactory.newArray(m_connection.createArrayOf(typeName, elements), this, m_warningListener,
                m_logger);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public Blob createBlob() throws SQLException {
        // The Blob, Clob, NClob, SQLXML and Struct factories all fail the same way, through
        // notCapable.
        throw notCapable();
    }

    @Override
    public Clob createClob() throws SQLException {
        throw notCapable();
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw notCapable();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw notCapable();
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw notCapable();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Delegates with this object as the candidate wrapper.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return WrapperUtilities.unwrap(iface, this);
    }

    //
    // Helpers.
    //

    /**
     * Closes the statements created by this connection that are still open; the connection stays open.
     *
     * @throws SQLException if a statement cannot be closed.
     */
    @Override
    public void closeChildObjects() throws SQLException {
        List<Statement> statements;
        // The list is copied and cleared under its lock and the statements are closed outside it.
        // Closing therefore never holds the lock, and addChild on another thread can proceed
        // meanwhile.
        synchronized (m_statements) {
            statements = new ArrayList<Statement>(m_statements);
            m_statements.clear();
        }
        SQLException error = null;
        for (Statement statement : statements) {
            try {
                statement.close();
            } catch (SQLException e) {
                // Each statement is tried. Only the first failure is kept and rethrown after the
                // loop; later ones are dropped.
                error = (null == error) ? e : error;
            }
        }
        if (null != error) {
            throw error;
        }
    }

    /**
     * @throws SQLException the "connection closed" error if this connection is closed.
     */
    protected void checkIfOpen() throws SQLException {
        // Reads the volatile flag without a lock, so a concurrent close may land just after this
        // check passes.
        if (m_isClosed) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONNECTION_CLOSED, m_warningListener,
                ExceptionType.NON_TRANSIENT_CONNECTION);
        }
    }

    /**
     * Marks this connection closed without waiting for the physical connection to close.
     *
     * @return false if it was closed already.
     */
    protected boolean markClosed() {
        // Returns whether this call made the transition; unlike close, nothing is disconnected.
        boolean wasOpen = !m_isClosed;
        m_isClosed = true;
        return wasOpen;
    }

    /**
     * Closes the child statements, disconnects and closes the DSI connection.
     *
     * @throws SQLException if an error occurs; the DSI connection is closed anyway.
     */
    protected void closePhysicalConnection() throws SQLException {
        try {
            // Children are closed before disconnect. The DSI close runs in finally, so it happens
            // even when a child close or disconnect fails, after the converted exception is built
            // and before it propagates.
            closeChildObjects();
            m_connection.disconnect();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        } finally {
            m_connection.close();
        }
    }

    private <T extends Statement> T addChild(T statement, int resultSetConcurrency) throws SQLException {
        // Concurrency is set after the factory builds the wrapper, since the factory takes only
        // the result set type. Statements of other classes skip this step.
        if (statement instanceof SStatement) {
            ((SStatement) statement).setResultSetConcurrency(resultSetConcurrency);
        }
        synchronized (m_statements) {
            // Walking backwards lets remove(i) run without skipping the element that shifts into
            // slot i. Closed statements are pruned on every add, so the list keeps statements that
            // were open at the last add, plus the new one.
            for (int i = m_statements.size() - 1; i >= 0; i--) {
                if (m_statements.get(i).isClosed()) {
                    m_statements.remove(i);
                }
            }
            m_statements.add(statement);
        }
        return statement;
    }

    private boolean supportsTransactions() {
        Variant support = m_connection.getProperty(TRANSACTION_SUPPORT_PROPERTY);
        String value = (null == support) ? null : support.getString();
        // Support means a non-empty string whose first character is not '\0'. A missing property,
        // "" or a value starting with '\0' all mean none.
        return null != value && !value.isEmpty() && '\0' != value.charAt(0);
    }

    private void checkNotAutoCommit(JDBCMessageKey key) throws SQLException {
        // getAutoCommit runs checkIfOpen, so on a closed connection this throws connection-closed
        // instead of the given key.
        if (getAutoCommit()) {
            throw ExceptionConverter.getInstance().toSQLException(key, m_warningListener, ExceptionType.DEFAULT);
        }
    }

    private SSavepoint toSSavepoint(Savepoint savepoint) throws SQLException {
        // A null or any Savepoint not of this class fails with INVALID_SAVEPOINT.
        if (!(savepoint instanceof SSavepoint)) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_SAVEPOINT, m_warningListener,
                ExceptionType.DEFAULT);
        }
        return (SSavepoint) savepoint;
    }

    private SQLException notCapable() throws SQLException {
        // Checks openness, then returns the exception rather than throwing it, so callers write
        // throw notCapable().
        checkIfOpen();
        return ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
            ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    /**
     * A savepoint: named, or numbered when unnamed. The DSI connection knows it by its name, or "SP" + number.
     */
    private final class SSavepoint implements Savepoint {
        /**
         * Inner and non-static, so the getters report through the enclosing connection's warning
         * listener.
         */
        private final int m_id;

        private final String m_name;

        private final String m_dsiName;

        SSavepoint(int id, String name) {
            m_id = id;
            m_name = name;
            // An unnamed savepoint takes "SP" plus its id, so id 3 gives SP3; a named one uses its
            // name as given.
            m_dsiName = (null == name) ? "SP" + id : name;
        }

        @Override
        public int getSavepointId() throws SQLException {
            // A named savepoint has no id and an unnamed one has no name; each getter throws in
            // the other case.
            if (null != m_name) {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.SAVEPOINT_ID_FROM_NAMED,
                    m_warningListener, ExceptionType.DEFAULT);
            }
            return m_id;
        }

        @Override
        public String getSavepointName() throws SQLException {
            if (null == m_name) {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.SAVEPOINT_NAMED_FROM_ID,
                    m_warningListener, ExceptionType.DEFAULT);
            }
            return m_name;
        }
    }
}
