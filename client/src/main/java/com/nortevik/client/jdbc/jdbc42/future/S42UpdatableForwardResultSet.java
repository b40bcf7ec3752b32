/*
 * Adds JDBC 4.2 support to the updatable forward-only result set, both through its metadata class
 * and through the updateObject overloads that take a java.sql.SQLType. Each index-based overload
 * creates a one-off SUpdatableForwardResultSet.Updater and calls update(this, columnIndex, x). Its
 * doUpdate writes the value to the data sink, wrapping the SQLType in SqlTypeWrapper. Label-based
 * overloads resolve the label with findColumn and then call the matching index-based overload.
 */
package com.nortevik.client.jdbc.jdbc42.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCDataSink;
import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.SqlTypeWrapper;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.dsi.exceptions.future.UnsupportedException;
import com.nortevik.client.jdbc.common.SResultSetMetaData;
import com.nortevik.client.jdbc.common.future.SUpdatableForwardResultSet;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.jdbc.jdbc41.future.S41UpdatableForwardResultSet;
import com.nortevik.client.jdbc.jdbc42.S42ResultSetMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.SQLException;
import java.sql.SQLType;

public class S42UpdatableForwardResultSet extends S41UpdatableForwardResultSet {
    public S42UpdatableForwardResultSet(
            IResultSetParent parent,
            IResultSet dsiResultSet,
            ILogger logger) throws SQLException
    {
        this(parent, dsiResultSet, logger, JDBCVersion.JDBC42);
    }

    public S42UpdatableForwardResultSet(
            IResultSetParent parent,
            IResultSet dsiResultSet,
            ILogger logger,
            JDBCVersion jdbcVersion) throws SQLException
    {
        super(parent, dsiResultSet, logger, jdbcVersion);
    }

    /**
     * Overridden so this set's metadata is built as S42ResultSetMetaData from its columns, logger
     * and warning listener.
     */
    @Override
    protected SResultSetMetaData createResultSetMetadata() {
        return new S42ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener());
    }

    @Override
    public synchronized void updateObject(int columnIndex, final Object x, final SQLType targetSqlType) throws SQLException { 
        // Only the column index is logged here; the value and target type are left out of the
        // entrance log.
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The inherited Updater's update method decides how doUpdate is reached with the data
        // sink. targetSqlType is final so the anonymous class can capture it.
        new SUpdatableForwardResultSet.Updater<Object>() {
            @Override
            protected void doUpdate(
                    IJDBCDataSink dataSink,
                    SUpdatableForwardResultSet resultSet,
                    Object x) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed
           {
               // SqlTypeWrapper adapts the JDBC SQLType to the form the sink's setObject takes; x
               // is the value passed in by update.
               dataSink.setObject(x, new SqlTypeWrapper(targetSqlType));
           }
        }.update(this, columnIndex, x);
    }

    @Override
    public synchronized void updateObject(
            int columnIndex, final Object x, final SQLType targetSqlType, final int scaleOrLength) throws SQLException
    { 
        // Logs only the column index, matching the three-argument overload.
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        new SUpdatableForwardResultSet.Updater<Object>() {
            @Override
            protected void doUpdate(
                    IJDBCDataSink dataSink,
                    SUpdatableForwardResultSet resultSet,
                    Object x) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed
           {
               // Same path as the three-argument overload, but scaleOrLength goes through to the
               // sink as a third argument.
               dataSink.setObject(x, new SqlTypeWrapper(targetSqlType), scaleOrLength);
           }
        }.update(this, columnIndex, x);
    }

    @Override
    public synchronized void updateObject(
            String columnLabel,
            Object x,
            SQLType targetSqlType) throws SQLException
    { 
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType); 
        // An unknown label fails inside findColumn, before any Updater is created.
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
        // Resolves the label and keeps scaleOrLength, so this follows the four-argument index
        // path.
        updateObject(findColumn(columnLabel), x, targetSqlType, scaleOrLength); 
    }
}
