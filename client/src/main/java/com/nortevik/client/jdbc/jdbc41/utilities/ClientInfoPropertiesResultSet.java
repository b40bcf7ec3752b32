package com.nortevik.client.jdbc.jdbc41.utilities;

import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.jdbc.jdbc41.S41ForwardResultSet;
import com.nortevik.client.jdbc.jdbc41.S41ResultSetMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.MetaDataFactory;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Forward only, read only result set that supports the client info properties
 * metadata.
 */
public class ClientInfoPropertiesResultSet extends S41ForwardResultSet {
    // =========================================================================
    // Constructors
    // =========================================================================

    /**
     *
     * Constructs an instance of this class.
     *
     * @param statement
     *            The <code>Statement</code> this <code>ResultSet</code> was
     *            created from.
     * @param dsiResultSet
     *            The <code>IResultSet</code> backing this
     *            <code>ResultSet</code>.
     * @param log
     *            The <code>ILogger</code> used to log messages.
     * @throws SQLException
     *             If an error occurs.
     */
    public ClientInfoPropertiesResultSet(SStatement statement, IResultSet dsiResultSet, ILogger log) throws SQLException {
        super(statement, dsiResultSet, log);
        // Runs only after the base constructor, so the name map is built over a fully set-up
        // result set.
        initializeColumnNameMap();
    }

    // =========================================================================
    // Column Metadata
    // =========================================================================

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            initializeColumnsIfNeeded();
            // CHECKSTYLE:OFF
            if (null == m_resultMetaData) {
                List columns = MetaDataFactory.createClientInfoPropertiesMetadata();
                // Stores the same list as both the result set's columns and the metadata's source,
                // so the two always describe identical columns.
                m_resultSetColumns = columns;
                m_resultMetaData = new S41ResultSetMetaData(columns, m_logger, m_warningListener);
            }
            return m_resultMetaData;
            // CHECKSTYLE:ON
        } catch (Exception e) {
            // Any failure, checked or runtime, leaves as a SQLException, the only exception this
            // method declares.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
