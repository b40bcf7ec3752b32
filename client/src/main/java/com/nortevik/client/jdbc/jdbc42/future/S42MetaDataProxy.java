/*
 * Adapts the JDBC 4.1 metadata proxy to JDBC 4.2 in two ways. It builds its column metadata as
 * S42ResultSetMetaData. It also rejects the four updateObject overloads that take a
 * java.sql.SQLType. The index-based overloads check that the set is open and the column index is
 * valid before raising the read-only error. The label-based overloads resolve the label to an
 * index and reuse them.
 */
package com.nortevik.client.jdbc.jdbc42.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.SResultSetMetaData;
import com.nortevik.client.jdbc.common.future.SDatabaseMetaData;
import com.nortevik.client.jdbc.jdbc41.future.S41MetaDataProxy;
import com.nortevik.client.jdbc.jdbc42.S42ResultSetMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.SQLException;
import java.sql.SQLType;

// Read-only metadata result set; the JDBC42 update methods always fail.
public class S42MetaDataProxy extends S41MetaDataProxy {

    /**
     * Fixes the version to JDBC42 by delegating to the five-argument constructor.
     */
    public S42MetaDataProxy(
            SDatabaseMetaData parentMetaData,
            IResultSet resultSet,
            MetadataSourceID sourceID,
            ILogger logger) throws SQLException
    {
        this(parentMetaData, resultSet, sourceID, logger, JDBCVersion.JDBC42);
    }

    /**
     * Passes every argument, including the caller's JDBCVersion, unchanged to the JDBC 4.1 parent.
     */
    public S42MetaDataProxy(
            SDatabaseMetaData parentMetaData,
            IResultSet resultSet,
            MetadataSourceID sourceID,
            ILogger logger,
            JDBCVersion jdbcVersion) throws SQLException
    {
        super(parentMetaData, resultSet, sourceID, logger, jdbcVersion);
    }

    /**
     * Overridden so the metadata this set builds is the JDBC 4.2 class, fed this set's columns,
     * logger and warning listener.
     */
    @Override
    protected SResultSetMetaData createResultSetMetadata() {
        return new S42ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener());
    }

    @Override
    public synchronized void updateObject(int columnIndex, Object x, SQLType targetSqlType) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, x, targetSqlType);
            // The order of checks decides which error a caller sees: a closed set reports that
            // first, then a bad index, and only a valid call on an open set gets the read-only
            // error.
            checkIfOpen();
            checkIfValidColumnNumber(columnIndex);
            // This throw sits inside the try on purpose, so the catch below routes it through the
            // converter together with the logger.
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_READONLY_ACTION,
                    m_warningListener,
                    ExceptionType.DEFAULT);
        } catch (Exception e) {
            // Catches every exception, including the read-only one raised above, and converts it
            // with the warning listener and logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized void updateObject(int columnIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, x, targetSqlType, scaleOrLength);
            // Same check order as the three-argument overload; scaleOrLength is only logged and
            // never used.
            checkIfOpen();
            checkIfValidColumnNumber(columnIndex);
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_READONLY_ACTION,
                    m_warningListener,
                    ExceptionType.DEFAULT);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized void updateObject(
            String columnLabel,
            Object x,
            SQLType targetSqlType) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType);
        // findColumn turns the label into an index, so an unknown label fails there. A known label
        // reaches the index overload, which logs its own entrance again.
        updateObject(findColumn(columnLabel), x, targetSqlType);
    }

    @Override
    public synchronized void updateObject(
            String columnLabel,
            Object x,
            SQLType targetSqlType,
            int scaleOrLength) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType, scaleOrLength);
        // Delegates exactly like the three-argument label overload, carrying scaleOrLength
        // through.
        updateObject(findColumn(columnLabel), x, targetSqlType, scaleOrLength);
    }
}
