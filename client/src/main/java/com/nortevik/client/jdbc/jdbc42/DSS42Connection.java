package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.core.DSCommonConnection;
import com.nortevik.client.support.LogUtilities;

import java.sql.SQLException;

/**
 * This class implements the java.sql.Connection interface.
 */
// CHECKSTYLE:OFF
public class DSS42Connection extends S42Connection {
    // CHECKSTYLE:ON

    /**
     * Constructs an instance of this class.
     *
     * @param connection
     *            Implementation of connection.
     * @param endpoint
     *            String representation of the DataEngine endpoint.
     * @throws SQLException
     *             If an error occurs.
     */
    public DSS42Connection(IConnection connection, String endpoint) throws SQLException {
        super(connection, endpoint);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, autoCommit);

        // Rejects a closed connection before the transaction lock is taken.
        checkIfOpen();
        // Held for the whole change, so autocommit changes on this connection cannot interleave
        // with each other.
        synchronized (m_transactionLock) {
            try {
                if (m_connection instanceof DSCommonConnection) {
                    // The DSI connection is told whether the driver reports transaction support. A
                    // false return means it did not apply the change, and the base handling
                    // applies it instead.
                    if (!((DSCommonConnection) m_connection).setAutoCommit(autoCommit,
                            this.getMetaData().supportsTransactions(), m_warningListener)) {
                        // Not handled by the DSI connection; use the default handling.
                        super.setAutoCommit(autoCommit);
                    }

                } else {
                    super.setAutoCommit(autoCommit);
                }
            } catch (Exception e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
    }
}
