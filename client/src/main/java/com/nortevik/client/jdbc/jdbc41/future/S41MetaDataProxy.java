/*
 * Presents a DSI metadata result set as a JDBC 4.1 result set. The constructors forward the parent
 * metadata, the source ID and the version to SMetaDataProxy, and metadata comes back as
 * S41ResultSetMetaData. Typed getObject reuses the static helpers of S41ForwardResultSet, so
 * conversion matches that of ordinary result sets.
 */
package com.nortevik.client.jdbc.jdbc41.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.jdbc.common.SResultSetMetaData;
import com.nortevik.client.jdbc.common.future.SDatabaseMetaData;
import com.nortevik.client.jdbc.common.future.SMetaDataProxy;
import com.nortevik.client.jdbc.jdbc41.S41ResultSetMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.SQLException;

/**
 * Exposes DSI metadata result sets as JDBC result sets.
 */
public class S41MetaDataProxy extends SMetaDataProxy
{

    public S41MetaDataProxy(
        final SDatabaseMetaData metadata,
        final IResultSet dsiResultSet,
        final MetadataSourceID metadataSourceID,
        final ILogger logger) throws SQLException
    {
        this(metadata, dsiResultSet, metadataSourceID, logger, JDBCVersion.JDBC41);
    }

    /**
     * Unlike the result set classes, this class passes the version to the superclass constructor
     * rather than assigning it afterwards.
     */
    protected S41MetaDataProxy(
        final SDatabaseMetaData metadata,
        final IResultSet dsiResultSet,
        final MetadataSourceID metadataSourceID,
        final ILogger logger,
        final JDBCVersion jdbcVersion) throws SQLException
    {
        super(metadata, dsiResultSet, metadataSourceID, logger, jdbcVersion);
    }

    @Override
    protected SResultSetMetaData createResultSetMetadata()
    {
        // Built from this proxy's column list, with its own logger and warning listener.
        return new S41ResultSetMetaData(getResultSetColumns(),
                                        getLogger(),
                                        getWarningListener());
    }

    @Override
    public <T> T getObject(final int columnIndex, final Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, columnIndex, type);
        // Passing this proxy as the SForwardResultSet argument makes the static helper read from
        // it, and the label overload below resolves the label through the proxy's findColumn.
        return S41ForwardResultSet.getObject(this, columnIndex, type);
    }

    @Override
    public <T> T getObject(final String columnLabel, final Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, columnLabel, type);
        return S41ForwardResultSet.getObject(this, columnLabel, type);
    }

}
