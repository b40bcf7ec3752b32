package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.core.LoginTimeoutConnection;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Executor;

/**
 * JDBC 4.1 connection: adds the current schema, abort and the network timeout to {@link SConnection}.
 */
public class S41Connection extends SConnection {

    /** Property key of the identifier quote character of the DSI connection. */
    private static final int IDENTIFIER_QUOTE_PROPERTY = 58;

    /**
     * @param connection the connected DSI connection.
     * @param url the connection URL.
     * @param objectFactory the factory of the JDBC objects.
     * @throws SQLException if an error occurs.
     */
    public S41Connection(IConnection connection, String url, IJDBCObjectFactory objectFactory) throws SQLException {
        super(connection, url, objectFactory);
    }

    /**
     * @param connection the connected DSI connection.
     * @param url the connection URL.
     * @throws SQLException if an error occurs.
     */
    @Deprecated
    public S41Connection(IConnection connection, String url) throws SQLException {
        super(connection, url);
    }

    /**
     * Makes the schema current by running {@code USE <schema>} on the data source.
     */
    @Override
    public void setSchema(String schema) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, schema);
        checkIfOpen();
        Variant quote = m_connection.getProperty(IDENTIFIER_QUOTE_PROPERTY);
        String q = (null == quote || null == quote.getString()) ? "" : quote.getString().trim();
        try (Statement statement = createStatement()) {
            statement.execute("USE " + q + (q.isEmpty() ? schema : schema.replace(q, q + q)) + q);
        }
        try {
            m_connection.setProperty(LoginTimeoutConnection.CURRENT_SCHEMA_PROPERTY, new Variant(0, schema));
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @return the current schema: the one of the connection settings (ConnSchema) or the last set.
     */
    @Override
    public String getSchema() throws SQLException {
        checkIfOpen();
        Variant schema = m_connection.getProperty(LoginTimeoutConnection.CURRENT_SCHEMA_PROPERTY);
        return (null == schema) ? null : schema.getString();
    }

    /**
     * Marks the connection closed at once and closes the physical connection on the executor.
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, executor);
        if (null == executor) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_ATTRIBUTE, m_warningListener,
                ExceptionType.DEFAULT, "executor");
        }
        if (markClosed()) {
            executor.execute(() -> {
                try {
                    closePhysicalConnection();
                } catch (SQLException e) {
                    LogUtilities.logError(e, m_logger);
                }
            });
        }
    }

    /**
     * Not supported: reads are bounded by the SocketTimeOut connection setting.
     */
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkIfOpen();
        throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
            ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    /**
     * @return 0: the connection sets no network timeout of its own.
     */
    @Override
    public int getNetworkTimeout() throws SQLException {
        checkIfOpen();
        return 0;
    }
}
