/*
 * Connection for JDBC 4.2 that builds Array objects itself: the DSI connection creates the array
 * data and S42Array wraps it, sharing this connection's logger and warning listener. Everything
 * else comes from the JDBC 4.1 parent.
 */
package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.jdbc.jdbc41.S41Connection;
import com.nortevik.client.support.LogUtilities;

import java.sql.Array;
import java.sql.SQLException;

/**
 *
 * JDBC 4.2 specific implementation of java.sql.Connection.
 *
 */
public class S42Connection extends S41Connection {


    /*
     * @throws SQLException
     */
    public S42Connection(IConnection connection, String url, IJDBCObjectFactory objFactory) throws SQLException {
        super(connection, url, objFactory);
    }

    /**
     * Constructor without an object factory; it only passes its arguments to the matching parent
     * constructor.
     */
    @Deprecated
    public S42Connection(IConnection connection, String url) throws SQLException {
        super(connection, url);
    }


    // JDBC version specific methods for JDBC 4.2

    /*
     * @see java.sql.Connection#createArrayOf(java.lang.String,
     * java.lang.Object[])
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, typeName, elements);
            // The same DSI connection both creates the array and is kept by the wrapper.
            IConnection conn = getDSIConnection();
            IArray arr = conn.createArrayOf(typeName, elements);
            return new S42Array(arr, conn, m_logger, m_warningListener);
        } catch (Exception e) {
            // Errors from the DSI layer, such as an unsupported type name, come out as
            // SQLException.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

}
