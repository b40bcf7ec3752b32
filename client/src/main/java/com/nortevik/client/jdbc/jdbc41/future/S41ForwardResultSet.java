/*
 * Read-only forward-only result set for JDBC 4.1. It tags itself with the JDBC 4.1 version,
 * supplies S41ResultSetMetaData and implements typed getObject. The two static getObject helpers
 * hold the typed lookup so that S41MetaDataProxy and S41UpdatableForwardResultSet can reuse it. A
 * label is first resolved to an index with findColumn, then the shared getter converts that column
 * to the requested class.
 */
package com.nortevik.client.jdbc.jdbc41.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.jdbc.common.SResultSetMetaData;
import com.nortevik.client.jdbc.common.future.SForwardResultSet;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.jdbc.jdbc41.S41ResultSetMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.SQLException;

/**
 * Contains methods to obtain data from result sets of type
 * IResultSet.TYPE_FORWARD_ONLY whose concurrency is set to
 * IResultSet.CONCUR_READ_ONLY.
 */
public class S41ForwardResultSet extends SForwardResultSet
{

    public S41ForwardResultSet(
        final IResultSetParent parent,
        final IResultSet resultSet,
        final ILogger log) throws SQLException
    {
        this(parent, resultSet, log, JDBCVersion.JDBC41);
    }

    /**
     * Subclasses can pass their own version; the public constructor passes JDBC41. The version is
     * stored only after the superclass constructor returns.
     */
    protected S41ForwardResultSet(
        final IResultSetParent parent,
        final IResultSet resultSet,
        final ILogger log,
        final JDBCVersion jdbcVersion) throws SQLException
    {
        super(parent, resultSet, log);
        // Set the given JDBCVersion
        m_jdbcVersion = jdbcVersion;
    }

    @Override
    protected SResultSetMetaData createResultSetMetadata()
    {
        // Built from the result set's current column list, with the same logger and warning
        // listener as the result set.
        return new S41ResultSetMetaData(getResultSetColumns(),
                                        getLogger(),
                                        getWarningListener());
    }

    @Override
    public <T> T getObject(final int columnIndex, final Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, columnIndex, type);
        return getObject(this, columnIndex, type);
    }

    @Override
    public <T> T getObject(final String columnLabel, final Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, columnLabel, type);
        return getObject(this, columnLabel, type);
    }

    static <T> T getObject(final SForwardResultSet resultSet,
                                  final String columnLabel,
                                  final Class<T> type)
        throws SQLException
    {
        // The label is turned into its column index by the result set's own findColumn, and the
        // index overload does the rest, so both paths share one conversion.
        return getObject(resultSet, resultSet.findColumn(columnLabel), type);
    }

    static <T> T getObject(final SForwardResultSet resultSet,
                                  final int columnIndex,
                                  final Class<T> type)
        throws SQLException
    {
        // Because of erasure the cast to T does no runtime check at this point; the value comes
        // straight from s_objectGetterWithClass.
        return (T)s_objectGetterWithClass.get(resultSet, columnIndex, type);
    }

}
