/*
 * Maps the JDBC 4.2 SQLType overloads of a callable statement onto the integer type-code methods
 * it inherits, using each SQLType's vendor type number as the type code. It also adds long-count
 * batch and update execution, and reading ARRAY OUT parameters. Every SQLType overload throws a
 * not-capable SQLException when the type is null, before it delegates. Name-based overloads turn
 * the name into an index with getParameterIndex and then follow the index path. Most methods are
 * synchronized on the statement, so registering, binding and executing from different threads run
 * one at a time.
 */
package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.SPreparedStatement;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.jdbc.jdbc41.S41CallableStatement;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.JDBCVersion;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.Types;

/**
 *
 * JDBC 4.2 specific implementation of java.sql.CallableStatement.
 *
 */
public class S42CallableStatement extends S41CallableStatement  {
    private long m_longMaxRows = Long.MAX_VALUE;

    /*
     * @param sql
     * @param statement
     * @throws SQLException
     */
    public S42CallableStatement(String sql, IStatement statement, SConnection connection, int resultSetType) throws SQLException {
        super(sql, statement, connection, resultSetType);
        // Assigned after super returns, so JDBC42 replaces whatever version the parent
        // constructors set on this statement.
        m_jdbcVersion = JDBCVersion.JDBC42;
    }


    // JDBC version specific methods for JDBC 4.2

    /*
     * @see java.sql.CallableStatement#registerOutParameter(int, java.sql.SQLType)
     */
    @Override
    public void registerOutParameter(int parameterIndex, SQLType sqlType)
            throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType);

        // An SQLType parameter fails instanceof only when it is null, so this branch is the null
        // check; null goes to the DRIVER_NOT_CAPABLE exception below.
        if (sqlType instanceof SQLType) {
            // Registers through the scale overload with scale 0. For exact numeric types it then
            // removes any scale stored for this index in m_parameterScale, so no explicit scale of
            // 0 stays recorded for that parameter.
            registerOutParameter(parameterIndex, sqlType, 0);
            if (TypeUtilities.isExactNumericType(sqlType.getVendorTypeNumber()))
                m_parameterScale.remove(Integer.valueOf(parameterIndex));
        }
        else {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /*
     * @see
     * java.sql.CallableStatement#registerOutParameter(int, java.sql.SQLType,
     * int)
     */
    @Override
    public synchronized void registerOutParameter(
        int parameterIndex,SQLType sqlType,
        int scale) throws SQLException {

        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType, scale);

        if (sqlType instanceof SQLType) {
            // getVendorTypeNumber supplies the int type code for the inherited overload; for
            // example, JDBCType.DECIMAL gives Types.DECIMAL.
            registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber(), scale);
        }
        else {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }

    }

    /*
     * @see
     * java.sql.CallableStatement#registerOutParameter(int, java.sql.SQLType,
     * String)
     */
    @Override
    public synchronized void registerOutParameter(
        int parameterIndex,
        SQLType sqlType,
        String typeName) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType, typeName);

        if (sqlType instanceof SQLType) {
            // Passes the user-defined type name through unchanged, with the SQLType reduced to its
            // vendor type number.
            registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber(), typeName);
        }
        else {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }

    }

    /*
     * @see java.sql.CallableStatement#registerOutParameter(String,
     * java.sql.SQLType)
     */
    @Override
    public synchronized void registerOutParameter(
        String parameterName,
        SQLType sqlType)
        throws SQLException {

        LogUtilities.logFunctionEntrance(m_logger,
            parameterName, sqlType);

        if (sqlType instanceof SQLType) {
            registerOutParameter(parameterName, sqlType, 0);
            // Same scale-0 registration as the index overload, but the m_parameterScale entry is
            // keyed by index, so the name must first be resolved with getParameterIndex.
            if (TypeUtilities.isExactNumericType(sqlType.getVendorTypeNumber()))
                m_parameterScale.remove(Integer.valueOf(getParameterIndex(parameterName)));
        }
        else {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }

    }

    /*
     * @see java.sql.CallableStatement#registerOutParameter(String,
     * java.sql.SQLType, int)
     */
    @Override
    public synchronized void registerOutParameter(
        String parameterName,
        SQLType sqlType,
        int scale) throws SQLException {

        LogUtilities.logFunctionEntrance(m_logger,
            parameterName, sqlType, scale);

        if (sqlType instanceof SQLType) {
            registerOutParameter(parameterName, sqlType.getVendorTypeNumber(), scale);
        }
        else {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }

    }

    /*
     * @see
     * java.sql.CallableStatement#registerOutParameter(String, java.sql.SQLType,
     * String)
     */
    @Override
    public synchronized void registerOutParameter(
        String parameterName,
        SQLType sqlType,
        String typeName) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger,
            parameterName, sqlType, typeName);

        if (sqlType instanceof SQLType) {
            registerOutParameter(
                parameterName, sqlType.getVendorTypeNumber(), typeName);
        }
        else {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }

    }

    /*
     * @see java.sql.CallableStatement#setObject(int, java.lang.Object,
     * java.sql.SQLType)
     */
    @Override
    public synchronized void setObject(int parameterIndex, Object x, SQLType targetSqlType)
            throws SQLException {
        if (targetSqlType instanceof SQLType) {
            try {
                LogUtilities.logFunctionEntrance(m_logger, parameterIndex, x, targetSqlType);
                // Non-BigDecimal values are bound with scale 0.
                short scale = 0;

                // For a BigDecimal the scale comes from exact-numeric metadata built for the value
                // as NUMERIC. Any failure here or in the bind is converted to an SQLException by
                // the catch below.
                if (x instanceof BigDecimal)
                    scale = createExactNumMetadata((BigDecimal) x, Types.NUMERIC).getScale();

                // Goes to the four-argument SQLType overload, which lowers the type to its vendor
                // number.
                setObject(parameterIndex, x, targetSqlType, scale);
            } catch (Exception e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener,
                    m_logger);
            }
        }
        else {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /*
     * @see java.sql.CallableStatement#setObject(int, java.lang.Object,
     * java.sql.SQLType, int)
     */
    @Override
    public synchronized void setObject(int parameterIndex,
        Object x,
        SQLType targetSqlType,
        int scaleOrLength) throws SQLException {
        LogUtilities.logFunctionEntrance(getLogger(),
            parameterIndex, x, targetSqlType, scaleOrLength);

        if (targetSqlType instanceof SQLType) {
            // Final SQLType step: every SQLType setObject path ends here on the inherited int
            // type-code setObject.
            setObject(parameterIndex, x, targetSqlType.getVendorTypeNumber(), scaleOrLength);
        }
        else {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }

    }

    /*
     * @see java.sql.CallableStatement#setObject(String, java.lang.Object,
     * java.sql.SQLType)
     */
    @Override
    public synchronized void setObject(String parameterName,
        Object x,
        SQLType  targetSqlType) throws SQLException  {
        LogUtilities.logFunctionEntrance(m_logger,
            parameterName, x, targetSqlType);

        if (targetSqlType instanceof SQLType) {
            // Uses the three-argument index overload rather than binding directly, so named
            // parameters get the same BigDecimal scale derivation.
            setObject(getParameterIndex(parameterName), x, targetSqlType);
        }
        else {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }

    }

    /*
     * @see java.sql.CallableStatement#setObject(String, java.lang.Object,
     * java.sql.SQLType, int)
     */
    @Override
    public synchronized void setObject(String parameterName,
        Object x,
        SQLType targetSqlType,
        int scaleOrLength) throws SQLException {


        LogUtilities.logFunctionEntrance(m_logger,
            parameterName, x, targetSqlType, scaleOrLength);

        if (targetSqlType instanceof SQLType) {
            // An explicit scale or length is passed on unchanged; no BigDecimal scale is derived
            // on this path.
            setObject(getParameterIndex(parameterName), x, targetSqlType, scaleOrLength);
        }
        else {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }


    }

    /*
     * @see java.sql.Statement#executeLargeBatch
     */
    @Override
    public synchronized long [] executeLargeBatch() throws SQLException, BatchUpdateException {
        try {
            // Runs all batched parameter sets; the outcome only selects how the long update counts
            // are built below.
            SPreparedStatement.BatchExecResult batchExecResult= executePreparedAnyBatch();

            switch (batchExecResult) {
            case BATCH_EXEC_NO_BATCHES:
                // Nothing was batched, so the result is an empty count array rather than an
                // exception.
                return new long [0];

            case BATCH_EXEC_SUCCEEDED:
                // Combines the executor's results with any per-set input conversion errors, so
                // sets that failed conversion still get an entry in the counts or the
                // BatchUpdateException.
                return processLargeBatchResults(m_queryExecutor.getResults(),
                    getBatchParamConversionErrors(), SStatement.BatchType.MULTI_PARAM_SET);

                // No batches were executed because they all failed in input
                // conversion, so process the input conversion errors.
            case BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION:

                // A null result list means every count has to come from the conversion errors
                // alone.
                return
                processLargeBatchResults(null,
                    getBatchParamConversionErrors(), SStatement.BatchType.MULTI_PARAM_SET);

            default:
                // Reached only if the enum gains a value this switch does not handle. The
                // RuntimeException is caught below and leaves the method as an SQLException.
                throw new RuntimeException("Invalid enum value: " + batchExecResult.name());
            }
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener,
                m_logger);
        }
    }

    /*
     * @see java.sql.Statement#executeLargeUpdate
     */
    @Override
    public synchronized long executeLargeUpdate() throws SQLException {
        // Uses the same update path as the int-returning execute methods, but returns the count as
        // a long so it is not truncated.
        return executeAnyUpdate();
    }

    /**
     * Retrieves the value of the designated OUT parameter as a JDBC {@code ARRAY} value.
     * @param i the index of the parameter.
     * @return an object representing an SQL {@code ARRAY} value.
     * @throws SQLException if invoked on a closed statement or if the value cannot be retrieved.
     */
    @Override
    public Array getArray(int i) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, i);
            // Checked before reading the OUT value, so a closed statement fails here instead of
            // inside parameter lookup.
            checkIfOpen();

            DataWrapper wrapper = getOutputParameterValue(i);

            // The array wrapper takes the parent connection's DSI connection, the same kind of
            // connection S42Connection.createArrayOf gives its arrays.
            IConnection connection = getParentConnection().getConnection();
            return new S42Array(wrapper.getArray(), connection, m_logger, m_warningListener);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
