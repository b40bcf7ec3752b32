package com.nortevik.client.jdbc.jdbc42.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.SResultSetMetaData;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.jdbc.jdbc41.future.S41ForwardResultSet;
import com.nortevik.client.jdbc.jdbc42.S42ResultSetMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.SQLException;
import java.sql.SQLType;

/**
 * JDBC 42-compliant read-only ResultSet implementation
 */
public class S42ForwardResultSet extends S41ForwardResultSet {

    /**
     * Constructs JDBC 42-compliant read-only ResultSet
     * @param resultSetParent Statement instance used to create this ResultSet
     * @param resultSet IResultSet instance
     * @param logger ILogger instance
     * @throws SQLException if error occurs
     */
    public S42ForwardResultSet(IResultSetParent resultSetParent, IResultSet resultSet, ILogger logger)
        throws SQLException {
        // Fixes the version at JDBC42. The four-argument constructor lets subclasses pass their
        // own version.
        this(resultSetParent, resultSet, logger, JDBCVersion.JDBC42);
    }

    /**
     * Extension point constructor
     * @param resultSetParent Statement instance used to create this ResultSet
     * @param resultSet IResultSet instance
     * @param logger ILogger instance
     * @param jdbcVersion jdbc version for the ResultSet
     * @throws SQLException if error occurs
     */
    public S42ForwardResultSet(IResultSetParent resultSetParent, IResultSet resultSet, ILogger logger, JDBCVersion jdbcVersion)
            throws SQLException {
        super(resultSetParent, resultSet, logger, jdbcVersion);
    }


    /**
     * Constructs JDBC 42-compliant ResultSetMetaData for current ResultSet
     * @return JDBC 42-compliant ResultSetMetaData instance
     */
    @Override
    protected SResultSetMetaData createResultSetMetadata() {
        // Uses the 4.2 metadata class over the current columns, so the metadata matches this
        // result set's JDBC level.
        return new S42ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener());
    }

    /**
     * Updates always fail. The open and column checks run first, so a closed set or bad index
     * reports that error rather than the read-only one.
     */
    @Override
    public synchronized void updateObject(int columnIndex, Object x, SQLType targetSqlType) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, x, targetSqlType);
            // This result set is read-only.
            checkIfOpen();
            checkIfValidColumnNumber(columnIndex);
            // This exception is thrown inside the try, so it is caught below and goes through the
            // converter like any check failure.
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_READONLY_ACTION,
                m_warningListener,
                ExceptionType.DEFAULT);
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
        }
    }

    /**
     * Behaves like the three-argument form. scaleOrLength is only logged.
     */
    @Override
    public synchronized void updateObject(int columnIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, x, targetSqlType, scaleOrLength);
            // This result set is read-only.
            checkIfOpen();
            checkIfValidColumnNumber(columnIndex);
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_READONLY_ACTION,
                m_warningListener,
                ExceptionType.DEFAULT);
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
        }
    }

    /**
     * The label is resolved first, so an unknown label fails in findColumn, outside any converter
     * here. Calling the synchronized index overload re-enters the same monitor, which Java allows.
     */
    @Override
    public synchronized void updateObject(String columnLabel, Object x, SQLType targetSqlType) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType);
        updateObject(findColumn(columnLabel), x, targetSqlType);
    }

    /**
     * Same label-to-index path as above, with scaleOrLength passed through unchanged.
     */
    @Override
    public synchronized void updateObject(String columnLabel, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType, scaleOrLength);
        updateObject(findColumn(columnLabel), x, targetSqlType, scaleOrLength);
    }
}
