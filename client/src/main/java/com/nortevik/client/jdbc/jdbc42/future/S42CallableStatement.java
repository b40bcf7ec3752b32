/*
 * Provides a JDBC 4.2 callable statement. It adds SQLType-based parameter setters, SQLType
 * out-parameter registrations, and the long-valued batch, update-count and max-rows methods. Each
 * setter hands setNonStream a callback that calls a shared object setter with the SQLType wrapped
 * in SqlTypeWrapper. Each registerOutParameter overload builds an OutputParameterRegistration that
 * carries the wrapped type plus an optional scale or type name. Name-based variants first map the
 * name to an index with getParameterIndex. The executeLargeUpdate overloads that take SQL text
 * always throw after the open check. Every method here is synchronized on the statement.
 */
package com.nortevik.client.jdbc.jdbc42.future;

import com.nortevik.client.dsi.core.impl.DSIStatement;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.nortevik.client.dsi.dataengine.utilities.SqlTypeWrapper;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.BaseStatement;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.future.SPreparedStatement;
import com.nortevik.client.jdbc.jdbc41.future.S41CallableStatement;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLType;
import java.util.Collections;

/**
 * JDBC 4.2-compatible CallableStatement implementation
 */
public class S42CallableStatement extends S41CallableStatement {

    /**
     * Extension point constructor
     * @param sql the SQL string to prepare
     * @param statement the IStatement instance wrapped by this S42CallableStatement
     * @param parentConnection Connection instance used to create this statement
     * @param resultSetType the result set type
     * @param jdbcVersion JDBC version
     * @throws SQLException if error occurs
     */
    public S42CallableStatement(
        String sql,
        IStatement statement,
        SConnection parentConnection,
        int resultSetType,
        JDBCVersion jdbcVersion
    ) throws SQLException {
        // Lets subclasses supply their own JDBCVersion; every argument goes straight to the
        // parent.
        super(sql, statement, parentConnection, resultSetType, jdbcVersion);
    }

    /**
     * Main constructor
     * @param sql the SQL string to prepare
     * @param statement the IStatement instance wrapped by this S42CallableStatement
     * @param parentConnection Connection instance used to create this statement
     * @param resultSetType the result set type
     * @throws SQLException if error occurs
     */
    public S42CallableStatement(
        String sql,
        IStatement statement,
        SConnection parentConnection,
        int resultSetType) throws SQLException {
        // Fixes the version at JDBC42 and reuses the extension-point constructor.
        this(
            sql,
            statement,
            parentConnection,
            resultSetType,
            JDBCVersion.JDBC42
        );
    }

    @Override
    public synchronized void setObject(int parameterIndex, Object x, SQLType targetSqlType) throws SQLException {
        // Only the parameter index is logged, not the value or the type.
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // The assignment is wrapped in a NonStreamSetter whose set() runs the shared
        // s_objectSetterWithSQLType on this statement. The anonymous class captures
        // parameterIndex, x and targetSqlType, so they must stay effectively final.
        setNonStream(parameterIndex, new SPreparedStatement.NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_objectSetterWithSQLType.set(S42CallableStatement.this, parameterIndex, x, new SqlTypeWrapper(targetSqlType));
            }
        });
    }

    @Override
    public synchronized void setObject(int parameterIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setNonStream(parameterIndex, new SPreparedStatement.NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                // The shared setter call takes no scale argument, so the scale travels through
                // m_tempPrimitiveStorage, which must be written before the setter is called.
                m_tempPrimitiveStorage = scaleOrLength;
                s_objectSetterWithSQLTypeAndScale.set(S42CallableStatement.this, parameterIndex, x, new SqlTypeWrapper(targetSqlType));
            }
        });
    }

    @Override
    public synchronized void setObject(String parameterName, Object x, SQLType targetSqlType) throws SQLException {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // The name is resolved first, so an unknown name fails in getParameterIndex before any
        // setter runs.
        setObject(getParameterIndex(parameterName), x, targetSqlType);
    }

    @Override
    public synchronized void setObject(String parameterName, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // Resolves the name, then delegates with scaleOrLength unchanged.
        setObject(getParameterIndex(parameterName), x, targetSqlType, scaleOrLength);
    }

    @Override
    public synchronized long[] executeLargeBatch() throws SQLException, BatchUpdateException {
        try {
            // With no batches queued, an empty array is returned without reading any results.
            final SPreparedStatement.BatchExecResult batchResult = executePreparedAnyBatch();

            switch (batchResult) {
                case BATCH_EXEC_NO_BATCHES: {
                    return new long[0];
                }

                case BATCH_EXEC_SUCCEEDED: {
                    // On success, processLargeBatchResults turns the results iterator into the
                    // long[] of counts. The empty list and MULTI_PARAM_SET select its
                    // parameter-set handling.
                    return processLargeBatchResults(
                        getResultsIterator(),
                        Collections.emptyList(),
                        BaseStatement.BaseBatchType.MULTI_PARAM_SET);
                }
            }
            // This line is reached only for a BatchExecResult that the switch does not handle. The
            // catch below converts this RuntimeException into an SQLException as well.
            throw new RuntimeException("Invalid enum value: " + batchResult.name());
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized long executeLargeUpdate() throws SQLException {
        // Returns the long from executeAnyUpdate directly, with no narrowing to int.
        return executeAnyUpdate();
    }

    @Override
    public synchronized long executeLargeUpdate(String sql) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, sql);
            // Whatever checkIfOpen throws takes precedence. Otherwise every SQL-text overload ends
            // in INVALID_STMT_ACTION, since JDBC forbids the SQL-text execute methods on a
            // prepared or callable statement.
            checkIfOpen();

            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_STMT_ACTION,
                m_warningListener,
                ExceptionType.NON_TRANSIENT);
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, sql, autoGeneratedKeys);
            checkIfOpen();

            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_STMT_ACTION,
                m_warningListener,
                ExceptionType.NON_TRANSIENT);
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, sql, columnIndexes);
            // columnIndexes is only logged and never used before the error.
            checkIfOpen();

            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_STMT_ACTION,
                m_warningListener,
                ExceptionType.NON_TRANSIENT);
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, sql, columnNames);
            // columnNames is only logged and never used before the error.
            checkIfOpen();

            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_STMT_ACTION,
                m_warningListener,
                ExceptionType.NON_TRANSIENT);
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized long getLargeUpdateCount() throws SQLException {
        // Returns the long from getAnyUpdateCount directly.
        return getAnyUpdateCount();
    }

    @Override
    public synchronized long getLargeMaxRows() throws SQLException {
        // The limit is read from the wrapped statement as a long, so values above
        // Integer.MAX_VALUE come back intact.
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            checkIfOpen();

            // Statement property 2 holds the max rows value
            return m_statement.getProperty(DSIStatement.MAX_ROWS_PROPERTY).getLong();
        } catch (Exception exception) {
            throw ExceptionConverter.getInstance().toSQLException(
                exception,
                m_warningListener,
                m_logger);
        }
    }

    @Override
    public synchronized void setLargeMaxRows(long max) throws SQLException {
        // The long limit is handed to setAnyMaxRows without narrowing.
        setAnyMaxRows(max);
    }

    @Override
    public synchronized void registerOutParameter(int parameterIndex, SQLType sqlType) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType);

        // The JDBC 4.2 SQLType is wrapped in SqlTypeWrapper for the registration, and no scale or
        // type name is recorded.
        registerOutputParameter(parameterIndex, new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType)));
    }

    @Override
    public synchronized void registerOutParameter(int parameterIndex, SQLType sqlType, int scale) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType, scale);

        // The scale is stored in the registration alongside the wrapped type.
        registerOutputParameter(parameterIndex, new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType), scale));
    }

    @Override
    public synchronized void registerOutParameter(int parameterIndex, SQLType sqlType, String typeName) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType, typeName);

        // typeName is stored in the registration in place of a scale.
        registerOutputParameter(parameterIndex, new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType), typeName));

    }
    @Override
    public synchronized void registerOutParameter(String parameterName, SQLType sqlType) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, sqlType);

        // Name-based registrations resolve the index first and then build the same registration as
        // their index-based counterparts.
        registerOutputParameter(getParameterIndex(parameterName), new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType)));
    }

    @Override
    public synchronized void registerOutParameter(String parameterName, SQLType sqlType, int scale) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, sqlType, scale);

        registerOutputParameter(getParameterIndex(parameterName), new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType), scale));
    }

    @Override
    public synchronized void registerOutParameter(String parameterName, SQLType sqlType, String typeName) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, sqlType, typeName);

        registerOutputParameter(getParameterIndex(parameterName), new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType), typeName));
    }
}
