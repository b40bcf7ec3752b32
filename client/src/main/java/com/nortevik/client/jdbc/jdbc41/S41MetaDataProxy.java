package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SMetaDataProxy;
import com.nortevik.client.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.DatabaseMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * MetaData ResultSet wrapping a DataEngine ResultSet.
 */
public class S41MetaDataProxy extends SMetaDataProxy {
    /**
     * Initializes a new instance of the S41MetaDataProxy class.
     *
     * @param databaseMetaData The proxy creator.
     * @param resultSet        The result set from DSI, may be null.
     * @param id               The id of this metadata result set.
     * @param log              The active log handler.
     * @throws SQLException if there is an error.
     */
    protected S41MetaDataProxy(DatabaseMetaData databaseMetaData,
                               IResultSet resultSet,
                               MetadataSourceID id,
                               ILogger log) throws SQLException {
        super(databaseMetaData, resultSet, id, log, JDBCVersion.JDBC41);
    }

    // === java.sql.ResultSet implementation. ===

    public ResultSetMetaData getMetaData() throws SQLException {
        // Built lazily on the first call and cached, so later calls return the same instance
        // without rebuilding the column list.
        if (null == m_resultMetaData) {// This is the first query.
            // Must run before the constructor below, because it fills m_resultSetColumns, which
            // that constructor receives.
            generateMetadataList();
            m_resultMetaData = new S41ResultSetMetaData(
                    m_resultSetColumns, m_logger, m_warningListener);
        }

        return m_resultMetaData;
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, type);
            // Sits inside the try, so a closed-set failure also goes through the exception
            // converter.
            checkIfOpen();

            return ResultSetUtilities.getObjectByType(this, columnIndex, type);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance()
                    .toSQLException(e, getWarningListener(), getLogger());
        }
    }

    public <T> T getObject(String columnName, Class<T> type) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, columnName, type);
        // findColumn runs outside the index overload's try block, so its exceptions propagate as
        // thrown here.
        return getObject(findColumn(columnName), type);
    }
}
