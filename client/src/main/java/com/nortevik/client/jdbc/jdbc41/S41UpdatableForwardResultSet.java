package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.jdbc.common.SUpdatableForwardResultSet;
import com.nortevik.client.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Contains methods to obtain data from result sets of type
 * IResultSet.TYPE_FORWARD_ONLY whose concurrency is set to
 * IResultSet.CONCUR_UPDATABLE.
 */
public class S41UpdatableForwardResultSet extends SUpdatableForwardResultSet
{

    /**
     * Wraps the DSI result set for the given statement and marks this object as JDBC 4.1.
     */
    public S41UpdatableForwardResultSet(final SStatement statement, 
                                final IResultSet resultSet,
                                final ILogger log) throws SQLException
    {
        // The version is assigned after super returns, so it replaces whatever value the
        // superclass constructor left in m_jdbcVersion.
        super(statement, resultSet, log);
        // Set JDBCVersion to JDBC41
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    /**
     * Retrieves the number, types and properties of this ResultSet object's columns.
     * 
     * @return the ResultSetMetaData the metadata information for this ResultSet object
     * @throws SQLException if a database access error occurs
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();

            initializeColumnsIfNeeded();

            // If we haven't initialized yet, wrap the IResultSetMetadata into a SResultSetMetadata instance 
            // and return.
            if (null == getResultSetMetaData())
            {
                initializeResultSetColumns();
                // Metadata is built only on the first call and cached; later calls return the same
                // S41ResultSetMetaData instance.
                setResultSetMetadata(new S41ResultSetMetaData(
                    getResultSetColumns(), 
                    getLogger(),
                    getWarningListener()));
            }
            return getResultSetMetaData();
        }
        catch (Exception e)
        {
            // Every exception, including runtime ones, leaves this method as an SQLException built
            // by ExceptionConverter.
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, type);
            checkIfOpen();
            // The open check runs before any conversion, so a closed result set fails without
            // reading the column.
            return ResultSetUtilities.getObjectByType(this, columnIndex, type);
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, type);
        // findColumn runs outside the try block of the index overload, so its exceptions are not
        // passed through ExceptionConverter here; the entrance is logged twice.
        return getObject(findColumn(columnLabel), type);
    }

}
