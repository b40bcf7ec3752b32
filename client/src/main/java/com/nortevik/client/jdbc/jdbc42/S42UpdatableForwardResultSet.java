/*
 * Adds JDBC 4.2 behaviour to an updatable forward-only result set. It builds and caches JDBC 4.2
 * result-set metadata, and it implements the updateObject overloads that take a java.sql.SQLType.
 * Each index-based update checks the result set and the column, cancels any pending stream for
 * that column, and converts the value in two stages: first to the requested SQL type, then to the
 * column's own type. The result goes into the pending-row buffer m_updateValues, and
 * m_hasUpdateValues is set. The label-based overloads only resolve the label to an index and
 * delegate.
 */
package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.jdbc.jdbc41.S41UpdatableForwardResultSet;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.JDBCVersion;
import com.nortevik.client.utilities.conversion.TypeConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLType;

/**
 * This class extends {@link S41UpdatableForwardResultSet} to add JDBC 4.2 methods.
 */
public class S42UpdatableForwardResultSet extends S41UpdatableForwardResultSet {

    // Constructor
    public S42UpdatableForwardResultSet(
        SStatement statement,
        IResultSet resultset,
        ILogger logger) throws SQLException {
        // The parent constructor runs first; then m_jdbcVersion is set to JDBC42, replacing any
        // value the parent left in it.
        super(statement, resultset, logger);
        m_jdbcVersion = JDBCVersion.JDBC42;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Any failure, including the open check, is rethrown as the SQLException that
        // ExceptionConverter builds from it.
        try {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();

            initializeColumnsIfNeeded();

            // Only on the first call are the columns initialized and wrapped in an
            // S42ResultSetMetaData. That object is stored with setResultSetMetadata, and every
            // later call returns it.
            if (null == getResultSetMetaData()) {
                initializeResultSetColumns();

                setResultSetMetadata(
                    new S42ResultSetMetaData(
                        getResultSetColumns(),
                        getLogger(),
                        getWarningListener()
                    )
                );
            }

            return getResultSetMetaData();
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(
                exception,
                getWarningListener(),
                getLogger());
        }
    }

    @Override
    public void updateObject(int columnIndex, Object x, SQLType targetSqlType) throws SQLException {
        try {
            // The open check and the column-number check run before clearStream and the list
            // lookup. A bad index therefore fails validation instead of reaching get(columnIndex -
            // 1) out of range.
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, x, targetSqlType);
            checkIfOpen();
            checkIfValidColumnNumber(columnIndex);

            // Cancel IN or OUT stream if there is one.
            clearStream(columnIndex);

            // column starts from 1, while list starts from 0
            IColumn column = m_resultSet.getSelectColumns().get(columnIndex - 1);
            TypeMetadata metadata = column.getTypeMetadata();
            // The vendor type number of the requested SQLType drives the first conversion stage.
            // For a JDBCType this is the java.sql.Types constant; for example, JDBCType.INTEGER
            // gives 4.
            int targetTypeVal = targetSqlType.getVendorTypeNumber();

            DataWrapper dataWrapper = new DataWrapper();
            // A null value skips conversion entirely. It is stored as a null of the column's own
            // type, not of targetSqlType.
            if (x == null) {
                dataWrapper.setNull(metadata.getType());
            } else {
                // Reference to TypeConverter class for converting value type to target column type
                try {
                    // Initialize a temporary DataWrapper and convert value to target
                    DataWrapper sourceWrapper = new DataWrapper();
                    // The source wrapper is tagged with the SQL type that TypeConverter infers
                    // from x. The value is converted to the requested type, and that result is
                    // converted again to the column's TypeMetadata. Both stages receive
                    // m_warningListener.
                    sourceWrapper.setData(TypeConverter.getSqlType(x), x);

                    sourceWrapper = TypeConverter.toType(
                        sourceWrapper,
                        x,
                        targetTypeVal,
                        m_warningListener);
                    dataWrapper = TypeConverter.toType(sourceWrapper, metadata, m_warningListener);
                } catch (IncorrectTypeException e) {
                    // Convert IncorrectTypeException to SQLException
                    throw ExceptionConverter.getInstance().toSQLException(
                        JDBCMessageKey.PARAM_OBJECT_MISMATCH,
                        m_warningListener,
                        ExceptionType.NON_TRANSIENT,
                        String.valueOf(x));
                }
            }

            // Store the object in new row buffer
            m_updateValues.set(columnIndex - 1, dataWrapper);
            // The slot is written and the pending-update flag raised only after both conversions
            // succeed. A failed conversion leaves m_updateValues as it was.
            m_hasUpdateValues = true;
        } catch (Exception exception) {
            // The mismatch SQLException thrown above is also caught here and passed through
            // toSQLException, like any other failure.
            throw ExceptionConverter.getInstance().toSQLException(
                exception,
                m_warningListener,
                m_logger);
        }
    }

    @Override
    public void updateObject(int columnIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        try {
            // Performs the same checks, stream clearing and two-stage conversion as the
            // three-argument overload. The extra scaleOrLength is applied only after conversion.
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, x, targetSqlType, scaleOrLength);
            checkIfOpen();
            checkIfValidColumnNumber(columnIndex);

            // Cancel IN or OUT stream if there is one.
            clearStream(columnIndex);

            // column starts from 1, while list starts from 0
            IColumn column = m_resultSet.getSelectColumns().get(columnIndex - 1);
            TypeMetadata metadata = column.getTypeMetadata();
            int targetTypeVal = targetSqlType.getVendorTypeNumber();

            DataWrapper dataWrapper = new DataWrapper();
            if (x == null) {
                dataWrapper.setNull(metadata.getType());
            } else {
                // Reference to TypeConverter class for converting value type to target column type
                try {
                    // Initialize a temporary DataWrapper and convert value to target
                    DataWrapper sourceWrapper = new DataWrapper();
                    sourceWrapper.setData(TypeConverter.getSqlType(x), x);

                    sourceWrapper = TypeConverter.toType(
                        sourceWrapper,
                        x, targetTypeVal,
                        m_warningListener);
                    dataWrapper =
                        TypeConverter.toType(sourceWrapper, metadata, m_warningListener);
                } catch (IncorrectTypeException e) {
                    // Convert IncorrectTypeException to SQLException
                    throw ExceptionConverter.getInstance().toSQLException(
                        JDBCMessageKey.PARAM_OBJECT_MISMATCH,
                        m_warningListener,
                        ExceptionType.NON_TRANSIENT,
                        String.valueOf(x));
                }

                // If the converted value is NUMERIC or DECIMAL, apply the scale to it
                if (JDBCType.NUMERIC.getVendorTypeNumber() == dataWrapper.getType() ||
                    JDBCType.DECIMAL.getVendorTypeNumber() == dataWrapper.getType()) {
                    // The scale applies only when the value, after conversion to the column type,
                    // is NUMERIC or DECIMAL; for other types scaleOrLength is ignored, and nulls
                    // never reach this step. Rounding is HALF_UP: at scale 2, 2.345 becomes 2.35
                    // and 2.344 becomes 2.34. A larger scale pads, so 2.3 at scale 3 becomes
                    // 2.300.
                    BigDecimal bdf = (BigDecimal) dataWrapper.getObject();
                    dataWrapper.setData(
                        dataWrapper.getType(),
                        bdf.setScale(scaleOrLength, RoundingMode.HALF_UP));
                }
            }

            // Store the object in new row buffer
            m_updateValues.set(columnIndex - 1, dataWrapper);
            m_hasUpdateValues = true;
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(
                exception,
                m_warningListener,
                m_logger);
        }
    }

    @Override
    public void updateObject(String columnLabel, Object x, SQLType targetSqlType) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType);
        // findColumn turns the label into a 1-based index, and the index overload then does all
        // validation and conversion.
        updateObject(findColumn(columnLabel), x, targetSqlType);
    }

    @Override
    public void updateObject(String columnLabel, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType, scaleOrLength);
        // scaleOrLength is passed on unchanged, so label-based calls follow the same
        // NUMERIC/DECIMAL rounding rule.
        updateObject(findColumn(columnLabel), x, targetSqlType, scaleOrLength);
    }
}
