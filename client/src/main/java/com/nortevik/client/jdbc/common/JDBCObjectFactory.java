/*
 * Each public new method hands its arguments to a protected abstract create method of the same
 * kind, so a driver subclass picks the concrete classes while callers see only the interface
 * return types. The statement, metadata and pooled methods all take an SConnection, which this
 * factory produces through newConnection, so connection creation comes first. The two pooled
 * methods bridge interface and concrete types by casts. Because of those casts, the objects a
 * subclass returns must also be IPooledConnection and SPooledConnection.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.jdbc.interfaces.IConnectionHandle;
import com.nortevik.client.jdbc.interfaces.IDatabaseMetaData;
import com.nortevik.client.jdbc.interfaces.IJDBCCallableStatement;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.jdbc.interfaces.IJDBCPreparedStatement;
import com.nortevik.client.jdbc.interfaces.IJDBCStatement;
import com.nortevik.client.jdbc.interfaces.IPooledConnection;
import com.nortevik.client.support.ILogger;

import java.sql.SQLException;

import javax.sql.PooledConnection;

/**
 * Base object factory: implements the {@link IJDBCObjectFactory} methods with protected create methods that
 * drivers override to supply their classes. A connection it creates gets this factory.
 */
public abstract class JDBCObjectFactory implements IJDBCObjectFactory {

    protected JDBCObjectFactory() {
    }

    @Override
    public SConnection newConnection(IConnection connection, String url) throws SQLException {
        // The factory is attached only after createConnection returns, so a subclass's
        // createConnection cannot rely on it being set yet.
        SConnection result = createConnection(connection, url);
        // Every connection that passes through here ends up holding this exact factory instance,
        // not a new one.
        result.setJDBCObjectFactory(this);
        return result;
    }

    @Override
    public IJDBCStatement newStatement(IStatement statement, SConnection connection, int resultSetType)
        throws SQLException {
        return createStatement(statement, connection, resultSetType);
    }

    @Override
    public IJDBCPreparedStatement newPreparedStatement(String sql, IStatement statement, SConnection connection,
        int resultSetType) throws SQLException {
        return createPreparedStatement(sql, statement, connection, resultSetType);
    }

    @Override
    public IJDBCCallableStatement newCallableStatement(String sql, IStatement statement, SConnection connection,
        int resultSetType) throws SQLException {
        return createCallableStatement(sql, statement, connection, resultSetType);
    }

    @Override
    public IDatabaseMetaData newDatabaseMetaData(SConnection connection, ILogger log) throws SQLException {
        return createDatabaseMetaData(connection, log);
    }

    @Override
    public IPooledConnection newPooledConnection(SConnection connection) throws SQLException {
        // The cast requires createPooledConnection to return an object that also implements
        // IPooledConnection; a plain PooledConnection fails here with ClassCastException.
        return (IPooledConnection) createPooledConnection(connection);
    }

    @Override
    public IConnectionHandle newConnectionHandle(SConnection connection, IPooledConnection pooledConnection)
        throws SQLException {
        // Handles can be made only for pooled connections of class SPooledConnection; any other
        // IPooledConnection implementation fails this cast with ClassCastException.
        return createConnectionHandle(connection, (SPooledConnection) pooledConnection);
    }

    /**
     * Must return a new connection over the given DSI connection; newConnection then attaches this
     * factory to it, so a subclass need not.
     */
    protected abstract SConnection createConnection(IConnection connection, String url) throws SQLException;

    protected abstract SStatement createStatement(IStatement statement, SConnection connection, int resultSetType)
        throws SQLException;

    protected abstract SPreparedStatement createPreparedStatement(String sql, IStatement statement,
        SConnection connection, int resultSetType) throws SQLException;

    protected abstract SCallableStatement createCallableStatement(String sql, IStatement statement,
        SConnection connection, int resultSetType) throws SQLException;

    protected abstract SDatabaseMetaData createDatabaseMetaData(SConnection connection, ILogger log)
        throws SQLException;

    /**
     * Declared with the javax.sql type, but newPooledConnection casts the result, so it must
     * implement IPooledConnection as well.
     */
    protected abstract PooledConnection createPooledConnection(SConnection connection) throws SQLException;

    protected abstract SConnectionHandle createConnectionHandle(SConnection connection,
        SPooledConnection pooledConnection) throws SQLException;
}
