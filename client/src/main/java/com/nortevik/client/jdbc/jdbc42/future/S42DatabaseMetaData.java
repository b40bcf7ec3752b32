package com.nortevik.client.jdbc.jdbc42.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.dsi.dataengine.utilities.OrderType;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.jdbc41.future.S41DatabaseMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC 42 compliant class that extends SDatabaseMetaData
 */
public class S42DatabaseMetaData extends S41DatabaseMetaData {
    public S42DatabaseMetaData(SConnection parent, ILogger logger) throws SQLException {
        super(parent, logger);
    }

    /**
     * Returns the JDBC spec minor version that the drivers are compliant to
     *
     * @return int
     * @throws SQLException if error occurs
     */
    @Override
    public int getJDBCMinorVersion() throws SQLException {
        // Only the minor part of the version is reported here, the ".2" of 4.2.
        return 2;
    }

    /**
     * @return order for getting metadata results.
     */
    @Override
    protected OrderType getJDBCOrderType() {
        return OrderType.JDBC_42;
    }

    /**
     * Creates JDBC 42 compliant ResultSet for metadata source
     * @param resultSet ResultSet for metadata source
     * @param sourceID SourceID which is mapped to MetaDataOperations
     * @return JDBC 42 compliant ResultSet for metadata source
     * @throws SQLException if error occurs
     */
    @Override
    protected ResultSet wrapDSIMetadataResultSet(IResultSet resultSet, MetadataSourceID sourceID)
            throws SQLException {
        // Metadata queries get the 4.2 proxy, while query results take the forward-only result set
        // below.
        return new S42MetaDataProxy(this, resultSet, sourceID, m_logger);
    }

    /**
     * Creates JDBC 42 compliant ResultSet for query result
     * @param resultSet query result from server
     * @return JDBC 42 compliant ResultSet for query result
     * @throws SQLException if error occurs
     */
    @Override
    protected ResultSet wrapDSIResultSet(IResultSet resultSet) throws SQLException {
        S42ForwardResultSet jdbcResultSet = new S42ForwardResultSet(this, resultSet, m_logger);
        // Columns are set up before the result set is handed out, so callers of this path receive
        // it already initialized.
        jdbcResultSet.initializeColumnsIfNeeded();
        return jdbcResultSet;
    }

    /**
     * 0 is the JDBC value for no known limit. The connection check runs first, so a closed
     * connection raises an SQLException instead of returning 0.
     */
    @Override
    public long getMaxLogicalLobSize() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            checkParentConnection();

            return 0;
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
        }
    }

    /**
     * Ref cursors are reported as unsupported. As above, the connection check comes first, so a
     * closed connection fails rather than returning false.
     */
    @Override
    public boolean supportsRefCursors() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            checkParentConnection();

            return false;
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
        }
    }
}
