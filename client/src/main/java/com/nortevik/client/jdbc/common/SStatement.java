package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.dsi.dataengine.impl.DSIErrorResult;
import com.nortevik.client.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.nortevik.client.dsi.dataengine.interfaces.IDataEngine;
import com.nortevik.client.dsi.dataengine.interfaces.IErrorResult;
import com.nortevik.client.dsi.dataengine.interfaces.IQueryExecutor;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.interfaces.IResults;
import com.nortevik.client.dsi.dataengine.interfaces.IRowCountResult;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResult;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResultType;
import com.nortevik.client.dsi.dataengine.utilities.ParameterInputValue;
import com.nortevik.client.dsi.dataengine.utilities.ParameterMetadata;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.jdbc.interfaces.IJDBCStatement;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.jdbc.common.utilities.WrapperUtilities;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * JDBC Statement over a DSI statement ({@link IStatement}): each execution prepares the SQL with the
 * statement's data engine ({@link IDataEngine#prepare}), runs the query executor and walks its results
 * (result sets and row counts). Also batches, maximum rows (DSI property 2), fetch size, query timeout
 * (the executor is canceled when it expires), cancel, warnings and closing.
 */
public abstract class SStatement extends BaseStatement implements IJDBCStatement, IResultSetParent {
    /** How the entries of a batch differ: SQL texts of a Statement, or parameter sets of a PreparedStatement. */
    public enum BatchType {
        /**
         * Mirrors BaseBatchType; the overload of processLargeBatchResults converts with
         * valueOf(name()), so renaming a value in either enum makes it throw
         * IllegalArgumentException.
         */
        MULTI_STATEMENT, MULTI_PARAM_SET
    }

    /** DSI statement property holding the maximum number of rows (a long, 0 = no limit). */
    private static final int MAX_ROWS_PROPERTY = 2;

    /** DSI statement property holding the fetch size (a long), which the first block fetched may follow. */
    private static final int FETCH_SIZE_PROPERTY = 3;

    /** Variant type of a Long. */
    private static final int VARIANT_LONG = 3;

    /** Cancels the executions whose query timeout expired. */
    private static final ScheduledExecutorService s_timeoutTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        // A daemon thread, so pending timeouts never keep the JVM alive. The one thread serves
        // every statement, so a slow cancelExecute delays the other timeouts.
        Thread thread = new Thread(r, "Statement query timeout");
        thread.setDaemon(true);
        return thread;
    });

    protected IStatement m_statement;
    /** The executor whose results the statement reads (for batches, one holding the batch's outcomes). */
    protected IQueryExecutor m_queryExecutor;
    protected JDBCVersion m_jdbcVersion;
    protected boolean m_closeOnCompletion;
    protected ILogger m_logger;
    protected SWarningListener m_warningListener;

    private final SConnection m_parentConnection;
    private int m_resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
    private IDataEngine m_dataEngine;
    /** The executor running now, for cancel() and the query timeout. */
    private volatile IQueryExecutor m_runningExecutor;
    private volatile boolean m_isTimedOut;
    /** The results of the last execution not read yet. */
    private Iterator<ExecutionResult> m_results;
    private ResultSet m_currentResultSet;
    private long m_updateCount = -1;
    private final List<ResultSet> m_openResultSets = new ArrayList<ResultSet>();
    private final List<String> m_batch = new ArrayList<String>();
    private boolean m_isClosed;
    private boolean m_isPoolable;
    private int m_fetchSize;
    private int m_queryTimeout;
    private int m_maxFieldSize;
    private String m_cursorName;

    /**
     * @param statement     The DSI statement.
     * @param connection    The connection that created the statement.
     * @param resultSetType The type of the result sets asked for (only forward-only ones are made, so
     *                      it is only logged).
     */
    protected SStatement(IStatement statement, SConnection connection, int resultSetType) throws SQLException {
        // Each statement gets its own listener, built with the connection's message source and
        // locale, so its warnings are kept apart from the connection's. Registering it lets the
        // DSI statement post warnings there.
        m_statement = statement;
        m_parentConnection = connection;
        m_logger = connection.getDSIConnection().getConnectionLog();
        IWarningListener connectionListener = connection.getWarningListener();
        m_warningListener =
            new SWarningListener(connectionListener.getMessageSource(), connectionListener.getLocale());
        statement.registerWarningListener(m_warningListener);
        LogUtilities.logFunctionEntrance(m_logger, statement, connection, resultSetType);
    }

    /**
     * Creates the JDBC result set of a data engine result set: by default the connection's object factory's.
     *
     * @param updatable Whether the result set is CONCUR_UPDATABLE.
     * @param fetchSize The fetch size to give it.
     */
    protected ResultSet createResultSet(IResultSet resultSet, boolean updatable, int fetchSize)
        throws SQLException {
        // The fetch size is applied after the factory creates the result set.
        ResultSet result = getObjectFactory().newResultSet(this, resultSet, updatable, m_logger);
        result.setFetchSize(fetchSize);
        return result;
    }

    // ======== Helpers for subclasses ========

    protected void checkIfOpen() throws SQLException {
        // isClosed is also true once the connection is closed, so every check fails then.
        if (isClosed()) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.STATEMENT_CLOSED,
                m_warningListener, ExceptionType.NON_TRANSIENT);
        }
    }

    public ILogger getLogger() {
        return m_logger;
    }

    @Override
    public IWarningListener getWarningListener() {
        return m_warningListener;
    }

    /** @return The connection that created this statement. */
    public SConnection getParentConnection() {
        return m_parentConnection;
    }

    /**
     * Sets the concurrency of the result sets this statement creates (CONCUR_UPDATABLE makes them
     * updatable); the connection calls it after creating the statement.
     */
    void setResultSetConcurrency(int concurrency) {
        // Read only when a result set is created, so result sets that already exist keep their
        // concurrency.
        m_resultSetConcurrency = concurrency;
    }

    /** @return The maximum number of rows of a result set (DSI property 2), 0 for no limit. */
    long getMaxRowsLimit() throws SQLException {
        try {
            Variant value = m_statement.getProperty(MAX_ROWS_PROPERTY);
            // An unset property reads as 0, which means no limit.
            return (null == value) ? 0 : value.getLong();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /** @return The maximum number of bytes or characters of a character or binary value, 0 for no limit. */
    int getMaxFieldSizeLimit() {
        return m_maxFieldSize;
    }

    /** @return Whether sql is an INSERT statement (generated keys are asked only of those). */
    protected boolean isInsertStatement(String sql) {
        String text = (null == sql) ? "" : sql.trim();
        // Only the first six characters of the trimmed text are compared, ignoring case. Text
        // shorter than six gives false, and a leading comment hides the INSERT.
        return text.regionMatches(true, 0, "INSERT", 0, 6);
    }

    protected void setAnyMaxRows(long max) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, max);
            checkIfOpen();
            if (0 > max) {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_MAX_ROW,
                    m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(max));
            }
            // Stored as a long Variant, which getMaxRowsLimit reads back with getLong.
            m_statement.setProperty(MAX_ROWS_PROPERTY, new Variant(VARIANT_LONG, Long.valueOf(max)));
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /** @return The update count of the current result: -1 when it is a result set or there is none. */
    protected long getAnyUpdateCount() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // -1 also after closeResults or once the results are used up.
        return (null != m_currentResultSet) ? -1 : m_updateCount;
    }

    /** Executes sql, which must not return a result set, and returns its row count (0 when none is known). */
    protected long executeAnyUpdate(String sql) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, sql);
            checkIfOpen();
            // prepareExecution closes the previous results and executor before the new SQL is
            // prepared.
            prepareExecution(sql);
            runExecution(new ArrayList<ParameterInputValue>());
            // Returns 0 when the server reported no count, and fails when the first result is a
            // result set.
            return getUpdateResult();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Executes the SQL texts added with addBatch, one after another, stopping at the first that fails;
     * afterwards m_queryExecutor.getResults() holds one outcome per text run (row count or error).
     */
    protected void executeAnyBatch() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // The previous results and executor are closed first, because m_queryExecutor is replaced
        // by a BatchResults below.
        closeResults();
        closeExecutor();
        List<ExecutionResult> outcomes = new ArrayList<ExecutionResult>();
        try {
            for (String sql : m_batch) {
                IQueryExecutor executor = null;
                try {
                    // Each entry gets its own executor, closed in the finally block even on
                    // failure, so none outlives its entry.
                    executor = getDataEngine().prepare(sql);
                    runExecutor(executor, new ArrayList<ParameterInputValue>());
                    // An entry that returns a result set ends the batch; its outcome was already
                    // recorded so processLargeBatchResults can report it.
                    if (!collectOutcomes(executor.getResults(), outcomes)) {
                        break;
                    }
                } catch (ErrorException e) {
                    // An ErrorException from prepare or execute becomes the entry's error outcome.
                    // A SQLException, such as the query timeout, leaves the loop instead: the
                    // batch is still cleared and m_queryExecutor stays null.
                    outcomes.add(new ExecutionResult(ExecutionResultType.ERROR, new DSIErrorResult(e)));
                    break;
                } finally {
                    if (null != executor) {
                        executor.close();
                    }
                }
            }
        } finally {
            // The batch is emptied whether or not every entry ran; entries after a failure are
            // dropped.
            m_batch.clear();
        }
        m_queryExecutor = new BatchResults(outcomes);
    }

    /**
     * Copies the outcomes of one batch entry into outcomes (row counts as values, since the executor is
     * closed or run again afterwards).
     *
     * @return false when the entry returned a result set (which fails a batch entry).
     */
    protected static boolean collectOutcomes(IResults results, List<ExecutionResult> outcomes) throws ErrorException {
        Iterator<ExecutionResult> iterator = results.getResultItr();
        while (iterator.hasNext()) {
            ExecutionResult result = iterator.next();
            // A result set or an error is kept as it is and ends the entry.
            if (ExecutionResultType.ROW_COUNT != result.getType()) {
                outcomes.add(result);
                return false;
            }
            IRowCountResult count = (IRowCountResult) result.getResult();
            // Only the number is kept; a missing count stays a missing count.
            outcomes.add(new ExecutionResult(ExecutionResultType.ROW_COUNT, count.hasRowCount()
                ? new DSISimpleRowCountResult(count.getRowCount()) : new DSISimpleRowCountResult()));
        }
        return true;
    }

    /**
     * Turns the outcomes of a batch into its update counts.
     *
     * @param results     The batch's outcomes in order (null when no entry ran).
     * @param inputErrors Errors of entries that could not be run, in entry order (null for entries that
     *                    ran); the first one stops the batch.
     * @param type        Whether the entries were SQL texts or parameter sets.
     * @return One count per entry (SUCCESS_NO_INFO when the server reported none).
     * @throws BatchUpdateException When an entry failed: with the counts of the entries before it.
     */
    protected long[] processLargeBatchResults(IResults results, List<SQLException> inputErrors, BatchType type)
        throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, type);
        List<Long> counts = new ArrayList<Long>();
        SQLException failure = null;
        try {
            Iterator<ExecutionResult> outcomes =
                (null == results) ? Collections.<ExecutionResult>emptyIterator() : results.getResultItr();
            // Runs until the first failure, or until both the outcomes and the input errors are
            // used up. Outcomes are matched only to entries without an input error. Example: input
            // errors [null, X] with one outcome of 3 rows give counts [3] and throw X.
            for (int entry = 0; null == failure && (outcomes.hasNext() || entry < inputErrors.size()); ++entry) {
                if (entry < inputErrors.size() && null != inputErrors.get(entry)) {
                    failure = inputErrors.get(entry);
                } else if (!outcomes.hasNext()) {
                    // No outcome is left for an entry without an input error: the counts simply
                    // end there, and no failure is raised.
                    break;
                } else {
                    ExecutionResult outcome = outcomes.next();
                    if (ExecutionResultType.ROW_COUNT == outcome.getType()) {
                        IRowCountResult count = (IRowCountResult) outcome.getResult();
                        // SUCCESS_NO_INFO is -2.
                        counts.add(count.hasRowCount() ? count.getRowCount() : (long) SUCCESS_NO_INFO);
                    } else if (ExecutionResultType.ERROR == outcome.getType()) {
                        failure = ExceptionConverter.getInstance().toSQLException(
                            ((IErrorResult) outcome.getResult()).getError(), m_warningListener);
                    } else {
                        ((IResultSet) outcome.getResult()).close();
                        // The result set is closed before failing, since nothing else refers to
                        // it.
                        failure = ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.RESULTSET_RETURNED,
                            m_warningListener, ExceptionType.NON_TRANSIENT);
                    }
                }
            }
        } catch (ErrorException e) {
            // The counts gathered before the read error are kept and reported.
            failure = ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }
        long[] updateCounts = new long[counts.size()];
        for (int i = 0; i < updateCounts.length; ++i) {
            updateCounts[i] = counts.get(i);
        }
        if (null != failure) {
            // The counts are those of the entries before the failure; only that one error is
            // chained.
            throw largeBatchException(Collections.singletonList(failure), updateCounts);
        }
        return updateCounts;
    }

    /** As processLargeBatchResults with the batch type under its other name. */
    protected long[] processLargeBatchResults(IResults results, List<SQLException> inputErrors, BaseBatchType type)
        throws SQLException {
        // Depends on the two enums having the same names.
        return processLargeBatchResults(results, inputErrors, BatchType.valueOf(type.name()));
    }

    /** @return The outcomes of the last execution or batch. */
    protected IResults getResultsIterator() throws ErrorException {
        // Needs an execution or a batch since the last closeExecutor; otherwise m_queryExecutor is
        // null.
        return m_queryExecutor.getResults();
    }

    /**
     * @return The exception of a failed batch: the first error's message, state and code, the counts of
     *         the entries that succeeded, the errors chained.
     */
    protected static BatchUpdateException largeBatchException(List<SQLException> batchErrors, long[] counts) {
        // batchErrors must not be empty. The first error becomes the cause and also starts the
        // chain.
        SQLException first = batchErrors.get(0);
        BatchUpdateException exception =
            new BatchUpdateException(first.getMessage(), first.getSQLState(), first.getErrorCode(), counts, first);
        for (SQLException error : batchErrors) {
            exception.setNextException(error);
        }
        return exception;
    }

    // ======== Execution ========

    /** Closes the previous results and prepares sql with the data engine into m_queryExecutor. */
    protected void prepareExecution(String sql) throws SQLException, ErrorException {
        // The previous results are dropped before the SQL is checked, so even a rejected blank SQL
        // closes them. Warnings are cleared for each execution.
        closeResults();
        closeExecutor();
        m_warningListener.clear();
        if (null == sql || sql.trim().isEmpty()) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.NULL_SQL_STRING,
                m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        m_queryExecutor = getDataEngine().prepare(sql);
    }

    /** @return The data engine, created on first use. */
    protected IDataEngine getDataEngine() throws ErrorException {
        if (null == m_dataEngine) {
            // Created on first use and closed in close().
            m_dataEngine = m_statement.createDataEngine();
        }
        return m_dataEngine;
    }

    /** Runs m_queryExecutor with parameters and makes its results the statement's results. */
    protected void runExecution(ArrayList<ParameterInputValue> parameters) throws SQLException, ErrorException {
        runExecutor(m_queryExecutor, parameters);
        // m_results iterates the executor's results, so m_queryExecutor must stay open while they
        // are read.
        m_results = m_queryExecutor.getResults().getResultItr();
    }

    /** Runs executor once, canceling it when the query timeout expires. */
    protected void runExecutor(final IQueryExecutor executor, ArrayList<ParameterInputValue> parameters)
        throws SQLException, ErrorException {
        ScheduledFuture<?> timeout = null;
        // Both fields are reset for each run. m_runningExecutor is volatile so cancel() and
        // close() on other threads see it.
        m_isTimedOut = false;
        m_runningExecutor = executor;
        try {
            if (0 < m_queryTimeout) {
                // The flag is set before the cancel, so the executing thread sees it when execute
                // fails.
                timeout = s_timeoutTimer.schedule(() -> {
                    m_isTimedOut = true;
                    executor.cancelExecute();
                }, m_queryTimeout, TimeUnit.SECONDS);
            }
            executor.execute(parameters, m_warningListener);
        } catch (ErrorException e) {
            // Only a failure after the timeout fired becomes SQLTimeoutException. A cancel() from
            // the caller leaves the flag unset and rethrows the original error. A run that
            // finishes despite the timer returns normally.
            if (m_isTimedOut) {
                SQLException canceled = ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.OPERATION_CANCELED, m_warningListener, ExceptionType.DEFAULT);
                throw new SQLTimeoutException(canceled.getMessage(), canceled.getSQLState(),
                    canceled.getErrorCode(), e);
            }
            throw e;
        } finally {
            m_runningExecutor = null;
            if (null != timeout) {
                // cancel(false) does not interrupt a timeout task already running.
                timeout.cancel(false);
            }
        }
    }

    /**
     * Makes the next result of the execution the current one: a result set or an update count.
     *
     * @return Whether the current result is a result set.
     */
    protected boolean moveToNextResult() throws SQLException, ErrorException {
        // Returns false both for an update count and at the end; getUpdateCount tells them apart
        // by -1.
        m_currentResultSet = null;
        m_updateCount = -1;
        if (null == m_results || !m_results.hasNext()) {
            return false;
        }
        ExecutionResult result = m_results.next();
        switch (result.getType()) {
            case RESULT_SET:
                m_currentResultSet = createResultSet((IResultSet) result.getResult(),
                    ResultSet.CONCUR_UPDATABLE == m_resultSetConcurrency, m_fetchSize);
                m_openResultSets.add(m_currentResultSet);
                return true;
            case ROW_COUNT:
                IRowCountResult count = (IRowCountResult) result.getResult();
                // Negative counts and missing counts become 0, so -1 only ever means a result set
                // or no more results.
                m_updateCount = count.hasRowCount() ? Math.max(0, count.getRowCount()) : 0;
                count.close();
                return false;
            default:
                // Error outcomes are thrown as their own ErrorException.
                throw ((IErrorResult) result.getResult()).getError();
        }
    }

    /** @return The row count of the execution's first result, which must not be a result set. */
    protected long getUpdateResult() throws SQLException, ErrorException {
        if (moveToNextResult()) {
            // The unexpected result set is closed before the error, so it does not stay open.
            closeResults();
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.RESULTSET_RETURNED,
                m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        return Math.max(0, m_updateCount);
    }

    /** Closes the open result sets and drops the unread results. */
    protected void closeResults() throws SQLException {
        // The list is copied and emptied before closing. This avoids changing it while iterating,
        // and a result set's onResultSetClosed then finds it already forgotten, so
        // closeOnCompletion does not close the statement.
        List<ResultSet> open = new ArrayList<ResultSet>(m_openResultSets);
        m_openResultSets.clear();
        m_currentResultSet = null;
        m_updateCount = -1;
        m_results = null;
        for (ResultSet resultSet : open) {
            resultSet.close();
        }
    }

    /** Closes the executor of the last execution (a prepared statement keeps its own). */
    protected void closeExecutor() {
        if (null != m_queryExecutor) {
            m_queryExecutor.close();
            m_queryExecutor = null;
        }
    }

    private static int toInt(long value) {
        // Clamps to the int range: 3000000000 becomes 2147483647, while SUCCESS_NO_INFO (-2) and
        // -1 pass unchanged.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }

    // ======== java.sql.Statement ========

    @Override
    public boolean execute(String sql) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, sql);
            checkIfOpen();
            prepareExecution(sql);
            runExecution(new ArrayList<ParameterInputValue>());
            return moveToNextResult();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, sql);
            // A statement without a result set has already run on the server when this fails.
            if (!execute(sql)) {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.NO_RESULTSET_GENERATED,
                    m_warningListener, ExceptionType.NON_TRANSIENT);
            }
            return m_currentResultSet;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return toInt(executeAnyUpdate(sql));
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        // NO_GENERATED_KEYS is allowed for any SQL. A request for keys is refused before running
        // only for INSERT; on other statements it is ignored.
        checkGeneratedKeys(sql, NO_GENERATED_KEYS == autoGeneratedKeys);
        return executeUpdate(sql);
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        // Any column array, even an empty one, counts as asking for keys.
        checkGeneratedKeys(sql, false);
        return executeUpdate(sql);
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        checkGeneratedKeys(sql, false);
        return executeUpdate(sql);
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        checkGeneratedKeys(sql, NO_GENERATED_KEYS == autoGeneratedKeys);
        return execute(sql);
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        checkGeneratedKeys(sql, false);
        return execute(sql);
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        checkGeneratedKeys(sql, false);
        return execute(sql);
    }

    /** Generated keys are not returned: asking for them on an INSERT is refused. */
    private void checkGeneratedKeys(String sql, boolean noKeys) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, sql, noKeys);
        checkIfOpen();
        if (!noKeys && isInsertStatement(sql)) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        checkIfOpen();
        throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
            ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // null when the current result is an update count or the results are used up.
        return m_currentResultSet;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return toInt(getAnyUpdateCount());
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return getMoreResults(CLOSE_CURRENT_RESULT);
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, current);
            checkIfOpen();
            // closeResults also drops the unread results, so the iterator is saved and restored to
            // let moveToNextResult continue.
            if (CLOSE_ALL_RESULTS == current) {
                Iterator<ExecutionResult> results = m_results;
                closeResults();
                m_results = results;
            } else if (CLOSE_CURRENT_RESULT == current) {
                if (null != m_currentResultSet) {
                    // Removed before closing, so onResultSetClosed finds it gone and
                    // closeOnCompletion does not close the statement.
                    m_openResultSets.remove(m_currentResultSet);
                    m_currentResultSet.close();
                }
            } else if (KEEP_CURRENT_RESULT != current) {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_MORERESULTS_VALUE,
                    m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(current));
            }
            return moveToNextResult();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        checkIfOpen();
        m_batch.add(sql);
    }

    @Override
    public void clearBatch() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        m_batch.clear();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        try {
            executeAnyBatch();
            // Plain statements have no input errors; each outcome belongs to one SQL text.
            long[] counts = processLargeBatchResults(m_queryExecutor.getResults(),
                Collections.<SQLException>emptyList(), BatchType.MULTI_STATEMENT);
            int[] result = new int[counts.length];
            for (int i = 0; i < counts.length; ++i) {
                result[i] = toInt(counts[i]);
            }
            return result;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public int getMaxRows() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        return toInt(getMaxRowsLimit());
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        setAnyMaxRows(max);
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        return m_maxFieldSize;
    }

    /** Limits the characters or bytes read of character and binary values (0: no limit). */
    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, max);
        checkIfOpen();
        if (0 > max) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FIELD_SIZE,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(max));
        }
        // Only stored; result sets read it through getMaxFieldSizeLimit.
        m_maxFieldSize = max;
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        return m_queryTimeout;
    }

    /** Executions running longer than seconds (0: no limit) are canceled and fail with SQLTimeoutException. */
    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, seconds);
        checkIfOpen();
        if (0 > seconds) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_TIMEOUT,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(seconds));
        }
        // runExecutor reads it when a run starts, so only later executions are affected.
        m_queryTimeout = seconds;
    }

    /** Cancels the running execution (called from another thread); it then fails. */
    @Override
    public void cancel() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Copied to a local variable because the executing thread may set the field to null
        // between the check and the call.
        IQueryExecutor running = m_runningExecutor;
        if (null != running) {
            running.cancelExecute();
        }
    }

    /** JDBC escape sequences are translated by the data engine (UseNativeQuery), not switched here. */
    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, enable);
        // Nothing to switch; only the open check applies.
        checkIfOpen();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        return m_warningListener.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        m_warningListener.clear();
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, name);
        checkIfOpen();
        // Returned for every result set of this statement; null until set.
        m_cursorName = name;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, direction);
        checkIfOpen();
        // Only forward fetching is accepted.
        if (ResultSet.FETCH_FORWARD != direction) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.UNKNOWN_FETCH_DIRECTION,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(direction));
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        checkIfOpen();
        return ResultSet.FETCH_FORWARD;
    }

    /** Sets how many rows the result sets created afterwards fetch at a time (0: the engine's default). */
    @Override
    public void setFetchSize(int rows) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, rows);
        checkIfOpen();
        if (0 > rows) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FETCH_SIZE,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(rows));
        }
        // Kept for result sets created later and also passed to the DSI statement. The local value
        // is already changed if the engine refuses it.
        m_fetchSize = rows;
        try {
            m_statement.setProperty(FETCH_SIZE_PROPERTY, new Variant(VARIANT_LONG, Long.valueOf(rows)));
        } catch (ErrorException e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public int getFetchSize() throws SQLException {
        checkIfOpen();
        return m_fetchSize;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        checkIfOpen();
        return m_resultSetConcurrency;
    }

    /** @return TYPE_FORWARD_ONLY: the only type of result set created. */
    @Override
    public int getResultSetType() throws SQLException {
        checkIfOpen();
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        checkIfOpen();
        return m_parentConnection.getHoldability();
    }

    @Override
    public Connection getConnection() throws SQLException {
        checkIfOpen();
        return m_parentConnection;
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Also closed when the parent connection is closed.
        return m_isClosed || m_parentConnection.isClosed();
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        checkIfOpen();
        m_isPoolable = poolable;
    }

    @Override
    public boolean isPoolable() throws SQLException {
        checkIfOpen();
        return m_isPoolable;
    }

    /** Closes the result sets, the executor (and its server operation), the data engine and the DSI statement. */
    @Override
    public void close() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        // A second close does nothing.
        if (m_isClosed) {
            return;
        }
        // Set first so the onResultSetClosed callbacks during closeResults return early instead of
        // calling close again.
        m_isClosed = true;
        IQueryExecutor running = m_runningExecutor;
        if (null != running) {
            // Cancelled first so the executing thread's run fails rather than continuing after the
            // close.
            running.cancelExecute(); // the executing thread ends the operation on the server
        }
        try {
            closeResults();
        } finally {
            // The executor, data engine and DSI statement are closed in that order, even when
            // closing a result set throws.
            closeExecutor();
            if (null != m_dataEngine) {
                m_dataEngine.close();
            }
            m_statement.close();
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return WrapperUtilities.unwrap(iface, this);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    // ======== IResultSetParent ========

    /**
     * Forgets the result set; with closeOnCompletion, closes the statement once none is open (the result sets the
     * statement closes itself, on execute and getMoreResults, are forgotten first and do not close it).
     */
    @Override
    public void onResultSetClosed(ResultSet resultSet) throws SQLException {
        // A closed statement ignores these callbacks, which also keeps close from being
        // re-entered.
        if (m_isClosed) {
            return;
        }
        boolean wasOpen = m_openResultSets.remove(resultSet);
        if (resultSet == m_currentResultSet) {
            m_currentResultSet = null;
        }
        // wasOpen is false for result sets the statement closed itself, since they were forgotten
        // first, so only a result set closed by the caller can trigger closeOnCompletion.
        if (wasOpen && m_closeOnCompletion && m_openResultSets.isEmpty()) {
            close();
        }
    }

    @Override
    public String getCursorName(ResultSet resultSet) throws SQLException {
        return m_cursorName;
    }

    @Override
    public SConnection getJDBCConnection() {
        return m_parentConnection;
    }

    @Override
    public IJDBCObjectFactory getObjectFactory() {
        return m_parentConnection.getJDBCObjectFactory();
    }

    /** The outcomes of a batch, read like the results of an executor. */
    protected static final class BatchResults implements IQueryExecutor, IResults {
        private final List<ExecutionResult> m_outcomes;

        BatchResults(List<ExecutionResult> outcomes) {
            m_outcomes = outcomes;
        }

        @Override
        public Iterator<ExecutionResult> getResultItr() {
            // Each call starts again at the first outcome, so the outcomes can be read more than
            // once.
            return m_outcomes.iterator();
        }

        @Override
        public IResults getResults() {
            return this;
        }

        @Override
        public ArrayList<ParameterMetadata> getMetadataForParameters() {
            return new ArrayList<ParameterMetadata>();
        }

        /** The outcomes are final; running them again is an error. */
        @Override
        public void execute(ArrayList<ParameterInputValue> parameters, IWarningListener warningListener)
            throws ErrorException {
            // The outcomes are final, so execute always fails.
            throw new ErrorException("HY010", 1, JDBCMessageKey.INVALID_STMT_ACTION.name());
        }

        @Override
        public void cancelExecute() {
        }

        @Override
        public void close() {
        }
    }
}
