/*
 * Prepared statement for JDBC 4.1 that creates S41 result sets, result-set metadata and parameter
 * metadata. getMetaData builds result-set metadata on demand: it reads only the first execution
 * result from the query executor, wraps its select columns when that result is a result set, and
 * caches the object for later calls. Parameter metadata is built once from the parameter metadata
 * list and cached the same way. Each public method first checks that the statement is open and
 * converts any failure into an SQLException.
 */
package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResult;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResultType;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.SPreparedStatement;
import com.nortevik.client.jdbc.common.SResultSetMetaData;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class S41PreparedStatement extends SPreparedStatement {
    /**
     * Initializes a new instance of the S41PreparedStatement class.
     *
     * @param sql             The SQL to be used by the underlying DSI PreparedStatement.
     * @param statement       The underlying DSI PreparedStatement to be executed.
     * @param connection      The parent connection for this statement.
     * @param resultSetType   The result set type asked for
     * @throws SQLException if there is an error.
     */
    public S41PreparedStatement(String sql,
                                IStatement statement,
                                SConnection connection,
                                int resultSetType) throws SQLException {
        super(sql, statement, connection, resultSetType);
        // Set after super returns, so code run inside the base constructor still sees the
        // inherited value of m_jdbcVersion.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    // ======== Overrided java.sql.Statement functions. ========

    protected ResultSet createResultSet(IResultSet resultSet, boolean updatable,
                                        int fetchSize) throws SQLException {

        // Both result set types wrap the same engine result with this statement as parent; only
        // the updatable flag picks the class.
        ResultSet rs = updatable ?
                (new S41UpdatableForwardResultSet(this, resultSet, getLogger())) :
                (new S41ForwardResultSet(this, resultSet, getLogger()));
        // The caller's fetch size is applied to the new result set before it is handed back.
        rs.setFetchSize(fetchSize);
        return rs;

    }

    synchronized public ResultSetMetaData getMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();

            // Cached metadata is returned directly; the lookup below runs only while nothing has
            // been cached.
            if (null == getResultSetMetaData()) {
                Iterator iter =
                        getQueryExecutor().getResults().getResultItr();

                // With no execution results yet, null is returned without caching, so a later call
                // can still build metadata.
                if (!iter.hasNext()) {
                    return null;
                }

                ExecutionResult execResult = (ExecutionResult) iter.next();

                // Only the first result is examined; for any other type nothing is cached and the
                // null from getResultSetMetaData is returned.
                if (ExecutionResultType.RESULT_SET == execResult.getType()) {
                    setResultSetMetadata(createResultSetMetaData((IResultSet) execResult.getResult()));
                }
            }

            return getResultSetMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    protected SResultSetMetaData createResultSetMetaData(IResultSet resultSet) throws SQLException {
        try {
            // When the engine reports no select columns, null is returned, leaving getMetaData
            // with nothing to cache.
            ArrayList columns = resultSet.getSelectColumns();
            if (null == columns) {
                return null;
            }
            return new S41ResultSetMetaData(columns, getLogger(), getWarningListener());
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    synchronized public ParameterMetaData getParameterMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();

            // Created on the first call from the engine's parameter list, then reused by every
            // later call.
            if (null == getOpenParamMetaData()) {
                // Pass the IParameterMetadata list for generation of the JDBC ParameterMetadata result set.
                setOpenParamMetaData(new S41ParameterMetaData(getParameterMetadataList(), getLogger(), getWarningListener()));
            }

            return getOpenParamMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    public void closeOnCompletion() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();

            // Only the flag is recorded here; under the JDBC contract it asks that the statement
            // close once all its dependent result sets are closed.
            m_closeOnCompletion = true;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }

    }

    public boolean isCloseOnCompletion() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();

            // On a closed statement, checkIfOpen throws before the flag is read, so callers get an
            // SQLException rather than the last value.
            return m_closeOnCompletion;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }
}
