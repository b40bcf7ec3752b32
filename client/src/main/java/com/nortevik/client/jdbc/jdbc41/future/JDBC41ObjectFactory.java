/*
 * Builds the JDBC 4.1 driver objects: statements, prepared and callable statements, connections,
 * pooled connections and their handles, database metadata, result sets and arrays. Each method
 * forwards its arguments to one constructor or static wrapper, so code that holds only the
 * IJDBCObjectFactory interface gets JDBC 4.1 objects without naming concrete classes. The
 * connection receives this factory itself. newResultSet is the one method that makes a choice,
 * picking the updatable or the read-only forward result set from a flag.
 */
package com.nortevik.client.jdbc.jdbc41.future;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.jdbc.common.PooledConnObjectHandler;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.SPooledConnection;
import com.nortevik.client.jdbc.common.future.SArray;
import com.nortevik.client.jdbc.interfaces.IConnectionHandle;
import com.nortevik.client.jdbc.interfaces.IDatabaseMetaData;
import com.nortevik.client.jdbc.interfaces.IJDBCCallableStatement;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.jdbc.interfaces.IJDBCPreparedStatement;
import com.nortevik.client.jdbc.interfaces.IJDBCStatement;
import com.nortevik.client.jdbc.interfaces.IPooledConnection;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.jdbc.jdbc41.S41Connection;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Factory to initialize JDBC objects.
 */
public class JDBC41ObjectFactory implements IJDBCObjectFactory
{

    @Override
    public IJDBCCallableStatement newCallableStatement(
        final String sql, final IStatement statement, final SConnection connection, final int resultSetType)
        throws SQLException
    {
        return new S41CallableStatement(sql, statement, connection, resultSetType);
    }

    @Override
    public SConnection newConnection(final IConnection connection, final String url) throws SQLException
    {
        // The factory passes itself in, so the connection keeps a reference to the same factory
        // that created it.
        return new S41Connection(connection, url, this);
    }

    @Override
    public IConnectionHandle newConnectionHandle(final SConnection connection, final IPooledConnection pooledConnection)
        throws SQLException
    {
        // No handle class is built here; the static wrapper pairs the logical connection with its
        // pooled connection.
        return PooledConnObjectHandler.wrapConnection(connection, pooledConnection);
    }

    @Override
    public IDatabaseMetaData newDatabaseMetaData(final SConnection connection, final ILogger log) throws SQLException
    {
        return new S41DatabaseMetaData(connection, log);
    }

    @Override
    public IJDBCPreparedStatement newPreparedStatement(
        final String sql, final IStatement statement, final SConnection connection, final int resultSetType)
        throws SQLException
    {
        return new S41PreparedStatement(sql, statement, connection, resultSetType);
    }

    @Override
    public IPooledConnection newPooledConnection(final SConnection connection) throws SQLException
    {
        // Pooled connections use the common SPooledConnection class rather than an S41 type.
        return new SPooledConnection(connection);
    }

    @Override
    public IJDBCStatement newStatement(final IStatement statement, final SConnection connection, final int resultSetType)
        throws SQLException
    {
        return new S41Statement(statement, connection, resultSetType);
    }

    @Override
    public ResultSet newResultSet(
        final IResultSetParent parent,
        final IResultSet iResultSet,
        final boolean bUpdatable,
        final ILogger log) throws SQLException
    {
        // The flag alone decides the class: true gives an updatable forward-only result set, false
        // a read-only forward-only one, and both receive the same parent, DSI result set and
        // logger.
        if (bUpdatable)
        {
            return new S41UpdatableForwardResultSet(parent, iResultSet, log);
        }
        else
        {
            return new S41ForwardResultSet(parent, iResultSet, log);
        }
    }

    @Override
    public IJDBCArray newArray(
        final IArray array, final SConnection parentConnection, final IWarningListener warningListener, final ILogger log)
        throws SQLException
    {
        // SArray takes the logger before the warning listener, the reverse of this method's
        // parameter order.
        return new SArray(array, parentConnection, log, warningListener);
    }

}
