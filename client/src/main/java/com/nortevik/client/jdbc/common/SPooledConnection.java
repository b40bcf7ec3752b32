/*
 * Wraps one physical SConnection and hands callers logical handles over it, with at most one
 * handle live at a time. getConnection force-closes any existing handle before it creates and
 * opens a new one. close marks the object closed, force-closes the handle and then closes the
 * physical connection. The handle calls back into onHandleClose, onHandleError and the statement
 * callbacks, which reset the session or forward events to the registered listeners. getConnection
 * and close synchronize on this object, and the listener lists are copy-on-write, so events can be
 * fired while listeners are added or removed.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.interfaces.IConnectionHandle;
import com.nortevik.client.jdbc.interfaces.IJDBCPreparedStatement;
import com.nortevik.client.jdbc.interfaces.IPooledConnection;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * A pooled connection: owns one physical connection and hands out one connection handle at a time (a new handle
 * closes the previous one). When a handle is closed the physical connection is reset and stays open, and the
 * ConnectionEventListeners hear connectionClosed; a fatal error makes them hear connectionErrorOccurred.
 */
public class SPooledConnection implements IPooledConnection {

    /** The physical connection. */
    protected SConnection m_connection;

    /** The current handle, or null. */
    private IConnectionHandle m_handle = null;

    /**
     * Set once by close and never cleared. After that, getConnection throws CONNECTION_CLOSED and
     * close returns at once.
     */
    private boolean m_isClosed = false;

    /**
     * Copy-on-write lets each fire loop iterate a snapshot, so a listener that removes itself
     * during an event causes no ConcurrentModificationException.
     */
    private final List<ConnectionEventListener> m_connectionListeners =
        new CopyOnWriteArrayList<ConnectionEventListener>();

    private final List<StatementEventListener> m_statementListeners =
        new CopyOnWriteArrayList<StatementEventListener>();

    /**
     * @param connection the physical connection.
     * @throws SQLException if an error occurs.
     */
    public SPooledConnection(SConnection connection) throws SQLException {
        m_connection = connection;
    }

    @Override
    public synchronized Connection getConnection() throws SQLException {
        LogUtilities.logFunctionEntrance(m_connection.m_logger);
        if (m_isClosed) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONNECTION_CLOSED,
                m_connection.getWarningListener(), ExceptionType.NON_TRANSIENT_CONNECTION);
        }
        // Force-closing the previous handle first ensures that two handles never share the
        // physical connection.
        if (null != m_handle) {
            m_handle.forceClose();
        }
        // This object is passed to the new handle as its pooled connection, and it is the receiver
        // of the on-handle callbacks below.
        m_handle = m_connection.getJDBCObjectFactory().newConnectionHandle(m_connection, this);
        m_handle.open();
        return m_handle;
    }

    @Override
    public synchronized void close() throws SQLException {
        LogUtilities.logFunctionEntrance(m_connection.m_logger);
        if (m_isClosed) {
            return;
        }
        m_isClosed = true;
        // The finally block drops the handle and closes the physical connection even when
        // force-closing the handle throws. That exception still propagates, unless the physical
        // close throws one of its own, which replaces it.
        try {
            if (null != m_handle) {
                m_handle.forceClose();
            }
        } finally {
            m_handle = null;
            m_connection.close();
        }
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        m_connectionListeners.add(listener);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        m_connectionListeners.remove(listener);
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        m_statementListeners.add(listener);
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        m_statementListeners.remove(listener);
    }

    /**
     * Resets the physical connection for the next handle and tells the listeners the handle was closed.
     */
    @Override
    public void onHandleClose() throws SQLException {
        // Any failure in the reset or the warning clear is converted to an SQLException. The
        // finally block still sends connectionClosed to every listener, so the pool hears of the
        // close even when the reset failed.
        try {
            m_connection.getConnection().reset();
            m_connection.getWarningListener().clear();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_connection.getWarningListener(),
                m_connection.m_logger);
        } finally {
            ConnectionEvent event = new ConnectionEvent(this);
            for (ConnectionEventListener listener : m_connectionListeners) {
                listener.connectionClosed(event);
            }
        }
    }

    @Override
    public void onHandleError(SQLException e) {
        // The event carries e for each listener's connectionErrorOccurred. Nothing here closes the
        // handle or the physical connection.
        ConnectionEvent event = new ConnectionEvent(this, e);
        for (ConnectionEventListener listener : m_connectionListeners) {
            listener.connectionErrorOccurred(event);
        }
    }

    @Override
    public void onHandleStatementClose(IJDBCPreparedStatement statement) {
        // Statement events name this pooled connection as the source and the prepared statement as
        // the statement, and go only to the statement listeners.
        StatementEvent event = new StatementEvent(this, statement);
        for (StatementEventListener listener : m_statementListeners) {
            listener.statementClosed(event);
        }
    }

    @Override
    public void onHandleStatementError(IJDBCPreparedStatement statement, SQLException e) {
        StatementEvent event = new StatementEvent(this, statement, e);
        for (StatementEventListener listener : m_statementListeners) {
            listener.statementErrorOccurred(event);
        }
    }
}
