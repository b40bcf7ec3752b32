package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SArray;
import com.nortevik.client.jdbc.common.SForwardResultSet;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * JDBC 4.1 ForwardResultSet implementation.
 */
public class S41ForwardResultSet extends SForwardResultSet {
    /**
     * Initializes a new instance of the S41ForwardResultSet class.
     *
     * @param parentStatement  The statement that created this result set.
     * @param resultSet        The underlying DSI result set to map to this JDBC interface.
     * @param log              The logger.
     */
    public S41ForwardResultSet(SStatement parentStatement,
                               IResultSet resultSet,
                               ILogger log) throws SQLException {
        super(parentStatement, resultSet, log);

        // Set after the super constructor runs, so during that constructor m_jdbcVersion holds
        // whatever the base class gave it.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            // Column initialization runs before the metadata cache is checked, whether or not the
            // cache is already set.
            initializeColumnsIfNeeded();

            // The metadata is built once and cached; later calls return the same
            // S41ResultSetMetaData.
            if (null == getResultSetMetaData()) {
                // The columns must be initialized before they are handed to the metadata object.
                initializeResultSetColumns();
                setResultSetMetadata(new S41ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener()));
            }

            return getResultSetMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance()
                    .toSQLException(e, getWarningListener(), getLogger());
        }
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, type);
            checkIfOpen();

            // The open check comes first, so a closed result set fails before any conversion.
            return ResultSetUtilities.getObjectByType(this, columnIndex, type);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance()
                    .toSQLException(e, getWarningListener(), getLogger());
        }
    }

    public <T> T getObject(String columnName, Class<T> type) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, columnName, type);
        // The name is resolved by findColumn before the index overload runs its open check, and
        // entrance is logged once by each overload.
        return getObject(findColumn(columnName), type);
    }

    /**
     * Create the JDBC 4.1 array wrapper for a DSI array.
     *
     * @param array The underlying DSI array to map to this JDBC
     *                  interface.
     */
    @Override
    protected SArray createArrayResult(IArray array) throws SQLException {
        // Arrays share this result set's connection, logger and warning listener.
        return new S41Array(array, getParentConnection(), getLogger(), getWarningListener());
    }
}
