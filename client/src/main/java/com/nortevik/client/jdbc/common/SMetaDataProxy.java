package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;
import com.nortevik.client.utilities.MetaDataFactory;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The result set of a DatabaseMetaData catalog call: it reads the rows of a DSI metadata result set (none when
 * it is null) and presents them with the column names and types JDBC defines for the call. Columns the DSI
 * result lacks at the end of that layout read as NULL; columns it has beyond the layout are kept as they are.
 */
public abstract class SMetaDataProxy extends SForwardResultSet
{
    /** The DatabaseMetaData that created this result set. */
    private final DatabaseMetaData m_databaseMetaData;

    private final MetadataSourceID m_metadataType;

    /** The number of columns of the DSI result set. */
    private int m_dsiColumnCount;

    /**
     * @param databaseMetaData the DatabaseMetaData that created this result set.
     * @param resultSet        the DSI metadata result set; null for an empty result.
     * @param id               the metadata result this is.
     * @param log              the logger.
     * @param jdbcVersion      the JDBC version whose column layout is used.
     * @throws SQLException if an error occurs.
     */
    protected SMetaDataProxy(
        DatabaseMetaData databaseMetaData,
        IResultSet resultSet,
        MetadataSourceID id,
        ILogger log,
        JDBCVersion jdbcVersion) throws SQLException
    {
        super(null, resultSet, log);
        LogUtilities.logFunctionEntrance(m_logger, databaseMetaData, resultSet, id, jdbcVersion);
        m_databaseMetaData = databaseMetaData;
        m_metadataType = id;
        m_jdbcVersion = jdbcVersion;
    }

    /**
     * Sets the result set columns: the JDBC layout of this metadata result, followed by the DSI columns beyond it.
     *
     * @throws SQLException if the DSI columns cannot be read.
     */
    protected void generateMetadataList() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        List<IColumn> columns = new ArrayList<IColumn>(MetaDataFactory.createMetaData(m_metadataType, m_jdbcVersion));
        List<? extends IColumn> dsiColumns;
        try
        {
            dsiColumns = (null == m_resultSet) ? new ArrayList<IColumn>() : m_resultSet.getSelectColumns();
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
        m_dsiColumnCount = dsiColumns.size();
        for (int i = columns.size(); i < dsiColumns.size(); ++i)
        {
            columns.add(dsiColumns.get(i));
        }
        m_resultSetColumns = columns;
    }

    @Override
    protected void initializeResultSetColumns() throws SQLException
    {
        generateMetadataList();
    }

    @Override
    protected Object getValue(int column) throws SQLException
    {
        initializeColumnsIfNeeded();
        if ((column <= m_dsiColumnCount) || m_isClosed || (0 == m_currentRow) || (column > m_resultSetColumns.size()))
        {
            return super.getValue(column);
        }
        // A layout column the DSI result does not have.
        m_wasNull = true;
        return null;
    }

    @Override
    public void close() throws SQLException
    {
        boolean wasOpen = !m_isClosed;
        super.close();
        if (wasOpen && (m_databaseMetaData instanceof IResultSetParent))
        {
            ((IResultSetParent) m_databaseMetaData).onResultSetClosed(this);
        }
    }
}
