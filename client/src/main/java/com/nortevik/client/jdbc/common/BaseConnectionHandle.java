/*
 * Wraps one physical SConnection for one borrower of a pooled connection. open() clears the
 * volatile closed flag; the forwarded JDBC calls then go through delegate, which checks the flag
 * first and, on an SQLException, asks the underlying DSI connection whether it is still alive,
 * reporting the error to the pooled connection through onHandleError if it is not. close() and
 * forceClose() both set the flag before closing the physical connection's child objects, but only
 * close() then calls onHandleClose, so forceClose leaves the pooled connection unnotified. The
 * handle does not close the physical connection itself, and the same object can be opened again
 * after it is closed.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.utilities.WrapperUtilities;
import com.nortevik.client.jdbc.interfaces.IConnectionHandle;
import com.nortevik.client.jdbc.interfaces.IPooledConnection;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;

/**
 * The connection handle a pooled connection hands out: a java.sql.Connection that delegates to the physical
 * connection while it is open. Closing it closes the statements it made and tells the pooled connection, which
 * keeps the physical connection open; an error that leaves the physical connection dead is reported to the pooled
 * connection. A handle is closed until {@link #open()} is called.
 *
 * @param <C> the type of the physical connection.
 * @param <P> the type of the pooled connection.
 */
public abstract class BaseConnectionHandle<C extends SConnection, P extends IPooledConnection>
    implements IConnectionHandle {

    /** The physical connection. */
    protected C m_connection;

    /** The pooled connection that handed out this handle. */
    protected P m_pooledConnection;

    /** Whether the handle is closed. */
    protected volatile boolean m_isClosed = true;

    /**
     * @param connection the physical connection.
     * @param pooledConnection the pooled connection handing out the handle.
     * @throws SQLException if an error occurs.
     */
    protected BaseConnectionHandle(C connection, P pooledConnection) throws SQLException {
        // Only stores the two references; m_isClosed starts true, so any forwarded call before
        // open() fails with the "connection closed" error.
        m_connection = connection;
        m_pooledConnection = pooledConnection;
    }

    @Override
    public void open() throws SQLException {
        // Opening a handle that is already open throws CONNECTION_OPEN instead of silently reusing
        // it, so a handle has to be closed before it can be opened again.
        if (!m_isClosed) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONNECTION_OPEN,
                m_connection.getWarningListener(), ExceptionType.NON_TRANSIENT_CONNECTION);
        }
        m_isClosed = false;
    }

    @Override
    public void forceClose() throws SQLException {
        // A second forceClose on a closed handle does nothing; the flag check also keeps it from
        // closing the child objects twice.
        if (!m_isClosed) {
            // The flag is set before the child objects are closed, so from here on checkIfOpen in
            // delegate rejects new calls while the cleanup runs.
            m_isClosed = true;
            m_connection.closeChildObjects();
        }
    }

    @Override
    public void close() throws SQLException {
        // A repeated close returns here without closing the child objects again or notifying the
        // pooled connection a second time.
        if (m_isClosed) {
            return;
        }
        // Setting the flag first means the handle ends up closed even if closeChildObjects throws.
        m_isClosed = true;
        try {
            m_connection.closeChildObjects();
        } finally {
            // In finally, so the pooled connection hears of the close even when closing the child
            // objects fails; that exception still propagates after onHandleClose returns.
            m_pooledConnection.onHandleClose();
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        return m_isClosed;
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        // A closed handle reports false without asking the physical connection; an open one passes
        // the timeout straight through to SConnection.isValid.
        return !m_isClosed && m_connection.isValid(timeout);
    }

    @Override
    public Statement createStatement() throws SQLException {
        // The statement is made by the physical connection, which makes it one of the child
        // objects that close() and forceClose() close through closeChildObjects.
        return delegate(() -> m_connection.createStatement());
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return delegate(() -> m_connection.createStatement(resultSetType, resultSetConcurrency));
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException {
        return delegate(() -> m_connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return delegate(() -> m_connection.prepareCall(sql));
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException {
        return delegate(() -> m_connection.prepareCall(sql, resultSetType, resultSetConcurrency));
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
        int resultSetHoldability) throws SQLException {
        return delegate(() -> m_connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return delegate(() -> m_connection.nativeSQL(sql));
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Void calls are wrapped in a lambda that returns null so they can share the generic
        // delegate; the returned value is ignored.
        delegate(() -> {
            m_connection.setAutoCommit(autoCommit);
            return null;
        });
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return delegate(() -> m_connection.getAutoCommit());
    }

    @Override
    public void commit() throws SQLException {
        delegate(() -> {
            m_connection.commit();
            return null;
        });
    }

    @Override
    public void rollback() throws SQLException {
        delegate(() -> {
            m_connection.rollback();
            return null;
        });
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        delegate(() -> {
            m_connection.rollback(savepoint);
            return null;
        });
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return delegate(() -> m_connection.setSavepoint());
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return delegate(() -> m_connection.setSavepoint(name));
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        delegate(() -> {
            m_connection.releaseSavepoint(savepoint);
            return null;
        });
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        delegate(() -> {
            m_connection.setTransactionIsolation(level);
            return null;
        });
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return delegate(() -> m_connection.getTransactionIsolation());
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return delegate(() -> m_connection.getMetaData());
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        delegate(() -> {
            m_connection.setReadOnly(readOnly);
            return null;
        });
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return delegate(() -> m_connection.isReadOnly());
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        delegate(() -> {
            m_connection.setCatalog(catalog);
            return null;
        });
    }

    @Override
    public String getCatalog() throws SQLException {
        return delegate(() -> m_connection.getCatalog());
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return delegate(() -> m_connection.getWarnings());
    }

    @Override
    public void clearWarnings() throws SQLException {
        delegate(() -> {
            m_connection.clearWarnings();
            return null;
        });
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return delegate(() -> m_connection.getTypeMap());
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        delegate(() -> {
            m_connection.setTypeMap(map);
            return null;
        });
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        delegate(() -> {
            m_connection.setHoldability(holdability);
            return null;
        });
    }

    @Override
    public int getHoldability() throws SQLException {
        return delegate(() -> m_connection.getHoldability());
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return delegate(() -> m_connection.createArrayOf(typeName, elements));
    }

    @Override
    public Blob createBlob() throws SQLException {
        return delegate(() -> m_connection.createBlob());
    }

    @Override
    public Clob createClob() throws SQLException {
        return delegate(() -> m_connection.createClob());
    }

    @Override
    public NClob createNClob() throws SQLException {
        return delegate(() -> m_connection.createNClob());
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return delegate(() -> m_connection.createSQLXML());
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return delegate(() -> m_connection.createStruct(typeName, attributes));
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Not routed through delegate, so no open check applies and a closed handle can still
        // answer.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return WrapperUtilities.unwrap(iface, this);
    }

    /**
     * @throws SQLException the "connection closed" error if the handle is closed.
     */
    protected void checkIfOpen() throws SQLException {
        // delegate calls this before every forwarded call, so a closed handle never reaches the
        // physical connection through those methods.
        if (m_isClosed) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONNECTION_CLOSED,
                m_connection.getWarningListener(), ExceptionType.NON_TRANSIENT_CONNECTION);
        }
    }

    /**
     * Reports an error to the pooled connection if it left the physical connection dead.
     *
     * @param e the error.
     * @return the error, to be thrown.
     */
    protected SQLException handleException(SQLException e) {
        // Liveness is asked of the DSI connection behind the SConnection; an error that leaves it
        // alive is only returned, not reported to the pooled connection.
        if (!m_connection.getConnection().isAlive()) {
            m_pooledConnection.onHandleError(e);
        }
        // Returned rather than thrown so the caller can write throw handleException(e) and keep
        // the compiler's flow analysis intact.
        return e;
    }

    /** A call on the physical connection. */
    private interface Call<T> {
        /**
         * Like Callable but narrowed to SQLException, so delegate needs no catch for checked
         * Exception.
         */
        T call() throws SQLException;
    }

    private <T> T delegate(Call<T> call) throws SQLException {
        // The open check comes before the call, so a closed handle fails with the "connection
        // closed" error even for calls the physical connection would accept.
        checkIfOpen();
        try {
            return call.call();
        } catch (SQLException e) {
            // Only SQLException is caught; runtime exceptions from the physical connection pass
            // through without any liveness check or report.
            throw handleException(e);
        }
    }
}
