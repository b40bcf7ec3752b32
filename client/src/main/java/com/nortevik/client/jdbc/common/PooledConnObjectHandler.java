package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCArray;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.interfaces.IConnectionHandle;
import com.nortevik.client.jdbc.interfaces.IDatabaseMetaData;
import com.nortevik.client.jdbc.interfaces.IJDBCConnection;
import com.nortevik.client.jdbc.interfaces.IJDBCPreparedStatement;
import com.nortevik.client.jdbc.interfaces.IJDBCStatement;
import com.nortevik.client.jdbc.interfaces.IPooledConnection;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Proxy handler that forwards calls to a wrapped JDBC object. SQLExceptions from the wrapped
 * object are first reported to the parent statement handler and then to the parent connection
 * handler. Returned ResultSets, arrays and LOBs are wrapped in the same way and share this
 * handler's pooled connection, DSI connection and parents.
 */
public class PooledConnObjectHandler<T> implements InvocationHandler {
    private final T m_wrapped;
    private final IPooledConnection m_pooledConn;
    private final IConnection m_dsiConn;
    private final ConnectionHandler m_parentConn;
    private final PreparedStatementHandler m_parentStmt;

    /**
     * Creates a partial wrapper implementation of the provided Connection that
     * wraps the named interfaces of Connection and returned objects as needed.
     *
     * @param connection
     *            The Connection to be wrapped
     * @param pooledConnection
     *            The PooledConnection that created the ConnectionHandler
     * @return A wrapper Connection
     */
    public static IConnectionHandle wrapConnection(IJDBCConnection connection, IPooledConnection pooledConnection) {
        // IConnectionHandle is placed first, so the proxy can always be cast to it. The new
        // handler starts in the closed state, so open() must be called before the connection can
        // be used.
        return (IConnectionHandle) Proxy.newProxyInstance(connection.getClass().getClassLoader(),
                getInterfaces(IConnectionHandle.class, connection), new ConnectionHandler(connection, pooledConnection));
    }

    /**
     * Returns an array of interfaces to proxy the provided object. By default,
     * simply gets all the interfaces of the class of the object. If an interface
     * is provided, that interface is moved to the front of the list to
     * deterministically create a proxy that can be unwrapped to the specified
     * interface. If other interfaces are provided, they are moved to the front
     * of the list as well, ahead of the primary interface.
     *
     * @param iface
     *            The primary interface to proxy for
     * @param obj
     *            The object to be proxied
     * @param extraInterfaces
     *            (Optional) any additional interfaces to proxy for
     * @return An array of interfaces to proxy the provided object
     */
    private static <S> Class<?>[] getInterfaces(Class<S> iface, Object obj, Class<?>... extraInterfaces) {
        /*
         * Move the specified interfaces to the front of the array in a
         * deterministic order.
         */
        List<Class<?>> list = new ArrayList<>(Arrays.asList(obj.getClass().getInterfaces()));
        // Removing before inserting keeps each interface in the list only once, because
        // Proxy.newProxyInstance rejects repeated interfaces.
        list.remove(iface);
        list.add(0, iface);
        // Each extra is inserted at index 0, so later extras end up in front of earlier ones:
        // iface A with extras B, C gives [C, B, A, ...rest].
        for (Class<?> extra : extraInterfaces) {
            list.remove(extra);
            list.add(0, extra);
        }
        return list.toArray(new Class<?>[list.size()]);
    }

    //
    // The following partially implement a JDBC Connection wrapper by tracking
    // when:
    // the connection is closed
    // methods are invoked on closed connections
    // new wrappers for Connection objects (e.g.: Statement) are generated

    // Unlike passive implementations, the following actively thwart attempts
    // to use closed Connection objects.
    //

    /**
     * Creates the handler to wrap the provided object.
     *
     * @param wrapped
     *            The object to be wrapped
     * @param pooledConn
     *            The PooledConnection that created the ConnectionHandler
     * @param dsiConn
     *            The DSIConnection that is underlying the PooledConnection
     * @param parentConn
     *            The parent ConnectionHandler for this generated object
     */
    protected PooledConnObjectHandler(T wrapped, IPooledConnection pooledConn, IConnection dsiConn, ConnectionHandler parentConn) {
        this(wrapped, pooledConn, dsiConn, parentConn, null);
    }

    /**
     * Creates the handler to wrap the provided object.
     *
     * @param wrapped
     *            The object to be wrapped
     * @param pooledConn
     *            The PooledConnection that created the ConnectionHandler
     * @param dsiConn
     *            The DSIConnection that is underlying the PooledConnection
     * @param conn
     *            The parent ConnectionHandler for this generated object
     * @param stmt
     *            The parent PreparedStatementHandler, if any, for this generated
     *            object
     */
    protected PooledConnObjectHandler(T wrapped, IPooledConnection pooledConn, IConnection dsiConn, ConnectionHandler conn,
                                      PreparedStatementHandler stmt) {
        // Only the parents may be null. Every other handler method relies on these three
        // references.
        if (null == wrapped || null == pooledConn || null == dsiConn) {
            throw new NullPointerException();
        }
        // The parameters can be nulled only if the current object is also
        // a parent
        assert this instanceof ConnectionHandler ? null == conn
                : this instanceof PreparedStatementHandler ? null == stmt : true;

        // A handler of a parent type records itself as that parent. A ConnectionHandler is
        // therefore never without a parent connection, which onWrappedException depends on.
        if (this instanceof ConnectionHandler) {
            conn = (ConnectionHandler) this;
        } else if (this instanceof PreparedStatementHandler) {
            stmt = (PreparedStatementHandler) this;
        }

        m_wrapped = wrapped;
        m_pooledConn = pooledConn;
        m_dsiConn = dsiConn;
        m_parentConn = conn;
        m_parentStmt = stmt;
    }

    /**
     * Gets the wrapped object.
     *
     * @return The wrapped object.
     */
    protected final T getWrapped() {
        return m_wrapped;
    }

    /**
     * Gets the PooledConnection that created the ConnectionHandler.
     *
     * @return The PooledConnection that created the ConnectionHandler.
     */
    protected final IPooledConnection getPooledConnection() {
        return m_pooledConn;
    }

    /**
     * Gets the DSIConnection that is underlying the PooledConnection.
     *
     * @return The DSIConnection that is underlying the PooledConnection.
     */
    protected final IConnection getDSIConnection() {
        return m_dsiConn;
    }

    /**
     * Gets the parent ConnectionHandler for this generated handler. Can also be
     * itself.
     *
     * @return The parent ConnectionHandler
     */
    protected final ConnectionHandler getParentConn() {
        return m_parentConn;
    }

    /**
     * Gets the parent PreparedStatementHandler, if any. Can also be itself.
     * 
     * @return The parent PreparedStatementHandler
     */
    protected final PreparedStatementHandler getParentStmt() {
        return m_parentStmt;
    }

    /**
     * Determines whether the given method is {@link AutoCloseable#close()}.
     *
     * @param method
     *            The method to be interrogated
     * @param args
     *            The arguments to the method call
     * @return Whether the method is {@link AutoCloseable#close()}
     */
    protected final boolean isCloseMethod(Method method, Object[] args) {
        // Proxy passes null for args when the method takes no parameters, so both null and an
        // empty array count as no arguments.
        return "close" == method.getName() && (null == args || 0 == args.length);
    }

    /**
     * Determines whether the given method is a no-argument isClosed().
     *
     * @param method
     *            The method to be interrogated
     * @param args
     *            The arguments to the method call
     * @return Whether the method is a no-argument isClosed()
     */
    protected final boolean isIsClosedMethod(Method method, Object[] args) {
        return "isClosed" == method.getName() && (null == args || 0 == args.length);
    }

    /**
     * Invokes the close method on the wrapped object.
     *
     * @param method
     *            The close method
     * @param args
     *            The arguments to the method call
     */
    protected void invokeCloseMethod(Method method, Object[] args) throws Throwable {
        assert isCloseMethod(method, args);
        invokeOnWrapped(method, args);
    }

    /**
     * Invokes the given method on the wrapped object and provides the proper
     * error handling.
     *
     * @param method
     *            The method to be invoked on the wrapped object
     * @param args
     *            The arguments to the method call
     * @return The result of the wrapped object's method
     * @throws Throwable
     */
    protected final Object invokeOnWrapped(Method method, Object[] args) throws Throwable {
        try {
            // InvocationTargetException is unwrapped, so callers see the wrapped object's own
            // exception. Other reflection failures are rethrown unchecked.
            return method.invoke(m_wrapped, args);
        } catch (InvocationTargetException e) {
            throw this.onWrappedException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The finally block makes sure the connection handler sees the exception even if the statement
     * handler throws. Non-SQL causes pass through unreported. The exception is returned so that
     * the caller can throw it.
     */
    private Throwable onWrappedException(Throwable e) throws SQLException {
        if (e instanceof SQLException) {
            SQLException sqlEx = (SQLException) e;
            try {
                if (null != getParentStmt()) {
                    getParentStmt().handleException(sqlEx);
                }
            } finally {
                getParentConn().handleException(sqlEx);
            }
        }
        return e;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
     * java.lang.reflect.Method, java.lang.Object[])
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // close() is routed to invokeCloseMethod, which subclasses override to notify the pool
        // instead of closing the wrapped object. The result is null because close() is void.
        if (isCloseMethod(method, args)) {
            invokeCloseMethod(method, args);
            return null;
        }

        // Returned objects are wrapped so they keep reporting errors to the same parents.
        return wrapCommon(invokeOnWrapped(method, args));
    }

    /**
     * Creates a wrapper for the provided obj.
     *
     * @param type
     *            The interface through which to wrap the object.
     * @param obj
     *            The object to be wrapped.
     * @return The wrapper object.
     */
    protected <S> S wrap(Class<S> type, Object obj) {
        // The new handler inherits both parents. A ResultSet from a prepared statement therefore
        // still reports to that statement's handler.
        if (null == obj) {
            throw new NullPointerException();
        }

        return type
                .cast(Proxy.newProxyInstance(obj.getClass().getClassLoader(), getInterfaces(type, obj),
                        new PooledConnObjectHandler<S>(type.cast(obj), getPooledConnection(), getDSIConnection(),
                                getParentConn(), getParentStmt())));
    }

    /**
     * Interfaces whose instances are wrapped when returned, in order of matching.
     */
    private static final Class<?>[] s_interfacesToWrap = new Class<?>[] { ResultSet.class, IJDBCArray.class,
        Blob.class, Clob.class, NClob.class, SQLXML.class, Struct.class };

    /**
     * Wraps the provided object through the first discovered matching interface.
     *
     * @param obj
     *            The object to be wrapped
     * @return A wrapper object, if a matching interface was found
     */
    private Object wrapCommon(Object obj) {
        // The first matching interface wins, with ResultSet tried first. Any other value,
        // including null, is returned unwrapped.
        if (null != obj) {
            for (Class<?> type : s_interfacesToWrap) {
                if (type.isInstance(obj)) {
                    return wrap(type, obj);
                }
            }
        }
        return obj;
    }

    /**
     * Specialized handler for PreparedStatements
     */
    private static class PreparedStatementHandler extends PooledConnObjectHandler<IJDBCPreparedStatement> {
        private boolean m_isClosed = false;

        public PreparedStatementHandler(IJDBCPreparedStatement statement, IPooledConnection pooledConn, IConnection dsiConn,
                                        ConnectionHandler parentConn) {
            super(statement, pooledConn, dsiConn, parentConn);
        }

        @Override
        protected void invokeCloseMethod(Method method, Object[] args) throws Throwable {
            // Closing twice is a no-op. The wrapped statement is not closed here; it is handed
            // back to the pooled connection. The handle is marked closed even if that notification
            // throws.
            if (!m_isClosed) {
                try {
                    // Notify the pooled connection of the statement close
                    getPooledConnection().onHandleStatementClose(getWrapped());
                } finally {
                    // Mark any case as closed here
                    m_isClosed = true;
                }
            }
        }

        /**
         * Called for every SQLException raised through this statement or its results. The pooled
         * connection is told about the error only once, and only if the wrapped statement reports
         * itself closed.
         */
        public void handleException(SQLException e) throws SQLException {
            if (!m_isClosed) {
                // Only check for closed statement when we have not yet received a close
                if (getWrapped().isClosed()) {
                    try {
                        getPooledConnection().onHandleStatementError(getWrapped(), e);
                    } finally {
                        m_isClosed = true;
                    }
                }
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Once closed, close() stays a no-op through invokeCloseMethod and isClosed() returns
            // true. Object methods such as equals and hashCode still reach the wrapped statement;
            // every other call throws STATEMENT_CLOSED.
            if (m_isClosed && !isCloseMethod(method, args)) {
                if (isIsClosedMethod(method, args)) {
                    return Boolean.TRUE;
                }

                if (method.getDeclaringClass() != Object.class) {
                    // Only Object methods may still be invoked once closed
                    throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.STATEMENT_CLOSED,
                            getWrapped().getWarningListener(), ExceptionType.NON_TRANSIENT);
                }
            }

            return super.invoke(proxy, method, args);
        }
    }

    /**
     * Specialized handler for Connections
     */
    private static class ConnectionHandler extends PooledConnObjectHandler<IJDBCConnection> {
        private static final Method s_getMetaDataMethod;
        private static final Method s_openMethod;
        private static final Method s_forceCloseMethod;

        static {
            try {
                s_getMetaDataMethod = Connection.class.getDeclaredMethod("getMetaData");
                s_openMethod = IConnectionHandle.class.getDeclaredMethod("open");
                s_forceCloseMethod = IConnectionHandle.class.getDeclaredMethod("forceClose");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Starts as true: a new handle counts as closed until open() flips it.
         */
        private final AtomicBoolean m_isClosed = new AtomicBoolean(true);
        /**
         * Caches the wrapped metadata, so repeated getMetaData calls return the same wrapper.
         */
        private volatile IDatabaseMetaData m_databaseMetadata = null;

        public ConnectionHandler(IJDBCConnection connection, IPooledConnection pooledConnection) {
            super(connection, pooledConnection, connection.getDSIConnection(), null);
        }

        public void handleException(SQLException e) throws SQLException {
            // Acts only when the DSI connection is no longer alive. getAndSet marks the handle
            // closed and makes sure onHandleError is called at most once.
            if (!getDSIConnection().isAlive() && !m_isClosed.getAndSet(true)) {
                // The underlying connection is dead; report the error to the pooled connection
                getPooledConnection().onHandleError(e);
            }
        }

        @Override
        protected void invokeCloseMethod(Method method, Object[] args) throws Throwable {
            // Runs only on the first close. Child objects are closed before the pooled connection
            // is notified, and the finally block still notifies it if closing the children throws.
            if (!m_isClosed.getAndSet(true)) {
                try {
                    // Ensure that all child objects are closed first
                    getWrapped().closeChildObjects();
                } finally {
                    // Let the underlying connection be closed last
                    getPooledConnection().onHandleClose();
                }
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.equals(s_openMethod)) {
                // open() succeeds only from the closed state. Calling it again before close()
                // throws CONNECTION_OPEN.
                if (m_isClosed.getAndSet(false)) {
                    return null;
                }

                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONNECTION_OPEN, getWrapped().getWarningListener(),
                        ExceptionType.NON_TRANSIENT_CONNECTION);
            }

            // forceClose closes the wrapped connection directly, whatever the handle state, and
            // bypasses invokeCloseMethod.
            if (method.equals(s_forceCloseMethod)) {
                getWrapped().close();
                return null;
            }

            // While closed, Object methods are invoked directly, bypassing wrapCommon. All other
            // methods throw, except close() and isClosed().
            if (m_isClosed.get()) {
                if (isCloseMethod(method, args)) {
                    return null;
                }

                if (isIsClosedMethod(method, args)) {
                    return Boolean.TRUE;
                }

                if (method.getDeclaringClass() != Object.class) {
                    // Only Object methods may still be invoked once closed
                    throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONNECTION_CLOSED, getWrapped().getWarningListener(),
                            getExceptionTypeForCloseException(method, args));
                }

                // Object methods are invoked directly on the wrapped object.
                return method.invoke(getWrapped(), args);
            }

            // DatabaseMetaData is not in s_interfacesToWrap, so super.invoke returns it unwrapped
            // and it is wrapped here.
            if (method.equals(s_getMetaDataMethod)) {
                if (m_databaseMetadata == null)
                    m_databaseMetadata = wrap(IDatabaseMetaData.class, super.invoke(proxy, method, args));

                return m_databaseMetadata;
            }

            Object result = super.invoke(proxy, method, args);
            // Only statements returned by methods declared on Connection get a statement handler.
            if (null != result && method.getDeclaringClass().equals(Connection.class)) {
                Class<?> returnType = method.getReturnType();
                if (Statement.class.isAssignableFrom(returnType)) {
                    assert IJDBCStatement.class.isAssignableFrom(result.getClass());
                    // CallableStatement extends PreparedStatement, so it also gets a
                    // PreparedStatementHandler. The declared return type is moved to the front:
                    // prepareCall gives [CallableStatement, IJDBCPreparedStatement, ...rest].
                    if (PreparedStatement.class.isAssignableFrom(returnType)) {
                        assert IJDBCPreparedStatement.class.isAssignableFrom(result.getClass());
                        result = Proxy.newProxyInstance(result.getClass().getClassLoader(),
                                getInterfaces(IJDBCPreparedStatement.class, result, returnType), new PreparedStatementHandler(
                                        (IJDBCPreparedStatement) result, getPooledConnection(), getDSIConnection(), this));
                    } else {
                        // Plain statements get the generic handler, so their exceptions are
                        // reported only to this connection handler.
                        result = wrap(IJDBCStatement.class, result);
                    }
                }
            }

            return result;
        }

        /**
         * setClientInfo on a closed connection is reported as CLIENT_INFO. Every other
         * closed-connection call uses NON_TRANSIENT_CONNECTION.
         */
        private ExceptionType getExceptionTypeForCloseException(Method method, Object[] args) {
            if (method.getDeclaringClass() == Connection.class) {
                if (method.getName() == "setClientInfo") {
                    return ExceptionType.CLIENT_INFO;
                }
            }
            return ExceptionType.NON_TRANSIENT_CONNECTION;
        }
    }
}
