package com.nortevik.client.hivecommon.dataengine;

import com.nortevik.client.dsi.core.impl.DSIStatement;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.nortevik.client.dsi.dataengine.interfaces.IQueryExecutor;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.interfaces.IResults;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResult;
import com.nortevik.client.dsi.dataengine.utilities.ExecutionResultType;
import com.nortevik.client.dsi.dataengine.utilities.Nullable;
import com.nortevik.client.dsi.dataengine.utilities.ParameterInputValue;
import com.nortevik.client.dsi.dataengine.utilities.ParameterMetadata;
import com.nortevik.client.dsi.dataengine.utilities.ParameterType;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.HiveExecutionContext;
import com.nortevik.client.hivecommon.api.IExecutorUtility;
import com.nortevik.client.hivecommon.api.IHiveClient;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.core.HiveJDBCStatement;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.utilities.conversion.TypeConverter;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Runs one SQL statement natively on the server through the Hive client. Parameter values are substituted into
 * the SQL text as Spark SQL literals (HiveServer2 has no parameter binding). Whether the statement returns a
 * result set or a row count is told by its kind (the CteReturnsQueryResultSet, SetKeyValueQueryResultSet,
 * NonRowcountQueryPrefixes and UnrecognizedStmtReturnsQueryResult settings) together with the server's
 * operation handle.
 */
public class HiveJDBCNativeQueryExecutor implements IQueryExecutor, IExecutorUtility
{
    /**
     * The first keywords of statements that return a result set.
     */
    private static final List<String> s_queryKeywords = Arrays.asList(
        "SELECT", "WITH", "VALUES", "FROM", "TABLE", "SHOW", "DESCRIBE", "DESC", "EXPLAIN", "LIST", "MAP", "REDUCE");

    /**
     * The first keywords of statements that return a row count.
     */
    private static final List<String> s_rowCountKeywords = Arrays.asList(
        "INSERT", "UPDATE", "DELETE", "MERGE", "CREATE", "DROP", "ALTER", "TRUNCATE", "USE", "LOAD", "ANALYZE",
        "GRANT", "REVOKE", "MSCK", "REFRESH", "CACHE", "UNCACHE", "CLEAR", "ADD", "RESET", "COMMENT", "COPY",
        "OPTIMIZE", "VACUUM", "RESTORE", "REPAIR");

    /**
     * The kinds of queries that may run before execution for their result set metadata (they change nothing).
     */
    private static final List<String> s_metadataKeywords =
        Arrays.asList("SELECT", "VALUES", "TABLE", "SHOW", "DESCRIBE", "DESC", "EXPLAIN");

    /**
     * The kinds of queries that PreparedMetaLimitZero runs as a subquery limited to no rows.
     */
    private static final List<String> s_limitKeywords = Arrays.asList("SELECT", "VALUES", "TABLE");

    private final HiveJDBCStatement m_statement;

    @SuppressWarnings("rawtypes")
    private final IHiveClient m_client;

    private final HiveJDBCSettings m_settings;

    private final ILogger m_log;

    /**
     * The SQL text, with parameter markers.
     */
    private final String m_sql;

    /**
     * The positions of the parameter markers in m_sql.
     */
    private final List<Integer> m_markers;

    /**
     * Whether the first parameter is the return value of a call written {? = call ...}, which has no marker in
     * m_sql: the call's row returns it.
     */
    private final boolean m_hasReturnValue;

    /**
     * The outcomes of the last execution, or of the metadata query before any execution; null when none.
     */
    private volatile List<ExecutionResult> m_results = null;

    /**
     * @param statement the statement that runs the query
     * @param client the client of the statement's connection
     * @param settings the settings of the connection
     * @param sql the SQL text to run
     * @param hasReturnValue whether the first parameter is a call's return value, without a marker in the text
     */
    @SuppressWarnings("rawtypes")
    public HiveJDBCNativeQueryExecutor(
        HiveJDBCStatement statement,
        IHiveClient client,
        HiveJDBCSettings settings,
        String sql,
        boolean hasReturnValue)
    {
        m_statement = statement;
        m_client = client;
        m_settings = settings;
        m_log = statement.getLog();
        m_sql = sql;
        m_markers = findParameterMarkers(sql);
        m_hasReturnValue = hasReturnValue;
    }

    /**
     * @return one VARCHAR input parameter per parameter marker (the server receives every value as a literal),
     *         after the return value if there is one
     */
    @Override
    public ArrayList<ParameterMetadata> getMetadataForParameters()
    {
        LogUtilities.logFunctionEntrance(m_log);
        ArrayList<ParameterMetadata> parameters = new ArrayList<ParameterMetadata>();
        int count = m_markers.size() + (m_hasReturnValue ? 1 : 0);
        for (int i = 1; i <= count; i++)
        {
            TypeMetadata type = TypeMetadata.createTypeMetadata(Types.VARCHAR);
            type.setLength(m_settings.m_stringColumnSize);
            parameters.add(new ParameterMetadata(i, (m_hasReturnValue && 1 == i)
                ? ParameterType.RETURN_VALUE : ParameterType.INPUT, type, Nullable.NULLABLE, null));
        }
        return parameters;
    }

    @Override
    public void execute(ArrayList<ParameterInputValue> parameters, IWarningListener warningListener)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, parameters);
        closeResults();
        m_statement.setCanceled(false);
        List<String> literals = new ArrayList<String>(parameters.size());
        for (ParameterInputValue parameter : parameters)
        {
            literals.add(toLiteral(parameter.getData().getObject()));
        }
        String query = substituteParameters(m_hasReturnValue ? literals.subList(1, literals.size()) : literals);

        @SuppressWarnings("unchecked")
        HiveExecutionContext context = m_client.executeStatement(query, this);
        if (context.getOperationHandle().isHasResultSet() && returnsResultSet(query))
        {
            HiveJDBCResultSet resultSet = new HiveJDBCResultSet(m_client, context, m_log);
            m_results = Collections.singletonList(readOutputs(parameters, resultSet)
                ? new ExecutionResult(ExecutionResultType.ROW_COUNT, new DSISimpleRowCountResult())
                : new ExecutionResult(ExecutionResultType.RESULT_SET, resultSet));
        }
        else
        {
            long rowCount = Math.max(0, context.m_rowCount);
            if (0 > context.m_rowCount && m_settings.m_supportsDMLResults && context.getOperationHandle().isHasResultSet())
            {
                // The server's DML result: one row whose first column is the number of rows modified.
                HiveJDBCResultSet dmlResult = new HiveJDBCResultSet(m_client, context, m_log);
                DataWrapper count = new DataWrapper();
                if (dmlResult.moveToNextRow())
                {
                    dmlResult.getData(0, 0, IResultSet.RETRIEVE_ALL_DATA, count);
                }
                if (!count.isNull())
                {
                    rowCount = ((Number) count.getObject()).longValue();
                }
                dmlResult.close();
            }
            m_client.closeOperation(context);
            m_results = Collections.singletonList(
                new ExecutionResult(ExecutionResultType.ROW_COUNT, new DSISimpleRowCountResult(rowCount)));
        }
    }

    /**
     * Before any execution, the columns of a query are asked from the server: the query runs with NULL parameters,
     * with PreparedMetaLimitZero as a subquery limited to no rows, and its operation is closed once its result set
     * metadata is read. Statements that are not queries are not run.
     */
    @Override
    public IResults getResults() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        String kind = HiveJDBCQueryAnalyserUtils.queryAnalysis(m_sql);
        if (null == m_results && s_metadataKeywords.contains(kind))
        {
            String query = substituteParameters(Collections.nCopies(m_markers.size(), "NULL")).trim();
            while (query.endsWith(";"))
            {
                query = query.substring(0, query.length() - 1);
            }
            if (m_settings.m_preparedStmtGetMetadataLimitZero && s_limitKeywords.contains(kind))
            {
                query = "SELECT * FROM (" + query + "\n) AS metadata_query LIMIT 0";
            }
            @SuppressWarnings("unchecked")
            HiveExecutionContext context = m_client.executeStatement(query, this);
            HiveJDBCResultSet resultSet = new HiveJDBCResultSet(m_client, context, m_log);
            resultSet.close();
            m_results = Collections.singletonList(new ExecutionResult(ExecutionResultType.RESULT_SET, resultSet));
        }
        final List<ExecutionResult> results =
            (null == m_results) ? Collections.<ExecutionResult>emptyList() : m_results;
        return () -> results.iterator();
    }

    /**
     * Marks the statement canceled, which stops an execution the client is waiting for, and cancels the last
     * operation on the server.
     */
    @Override
    public void cancelExecute()
    {
        LogUtilities.logFunctionEntrance(m_log);
        m_statement.setCanceled(true);
        List<ExecutionResult> results = m_results;
        if (null != results && ExecutionResultType.RESULT_SET == results.get(0).getType())
        {
            ((HiveJDBCResultSet) results.get(0).getResult()).cancel();
        }
    }

    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_log);
        closeResults();
    }

    @Override
    public HiveJDBCStatement getStatement()
    {
        return m_statement;
    }

    /**
     * @return 0: the JDBC statement enforces its query timeout by canceling the execution
     */
    @Override
    public int getQueryTimeout()
    {
        return 0;
    }

    /**
     * @return the statement's fetch size (0: none set), which the first block follows (it may come with the
     *         execution's direct results); the result set sets the fetch size of the next ones
     */
    @Override
    public int getFetchSize()
    {
        try
        {
            Variant fetchSize = m_statement.getProperty(DSIStatement.FETCH_SIZE_PROPERTY);
            return (null == fetchSize) ? 0 : fetchSize.getInt();
        }
        catch (ErrorException | IncorrectTypeException e)
        {
            return 0;
        }
    }

    /**
     * A call returns the values of its output parameters as one row: the output parameters, in their order, take
     * the values of the row's columns (NULL past its end) in their registered types, and the result set is closed.
     *
     * @return whether there were output parameters
     */
    private static boolean readOutputs(List<ParameterInputValue> parameters, HiveJDBCResultSet resultSet)
        throws ErrorException
    {
        List<ParameterInputValue> outputs = new ArrayList<ParameterInputValue>();
        for (ParameterInputValue parameter : parameters)
        {
            if (ParameterType.INPUT != parameter.getMetadata().getParameterType())
            {
                outputs.add(parameter);
            }
        }
        boolean hasRow = !outputs.isEmpty() && resultSet.moveToNextRow();
        for (int column = 0; column < outputs.size(); column++)
        {
            DataWrapper value = new DataWrapper();
            if (hasRow && column < resultSet.getSelectColumns().size())
            {
                resultSet.getData(column, 0, IResultSet.RETRIEVE_ALL_DATA, value);
            }
            int type = outputs.get(column).getMetadata().getTypeMetadata().getType();
            try
            {
                outputs.get(column).getData().setData(type, TypeConverter.convert(value.getObject(), type, null));
            }
            catch (IncorrectTypeException e)
            {
                // The getters report a value that is not of the registered type.
                outputs.get(column).getData().setData(value.getType(), value.getObject());
            }
        }
        if (!outputs.isEmpty())
        {
            resultSet.close();
        }
        return !outputs.isEmpty();
    }

    /**
     * Closes the result set of the last execution (and its server operation).
     */
    private void closeResults()
    {
        List<ExecutionResult> results = m_results;
        m_results = null;
        if (null != results && ExecutionResultType.RESULT_SET == results.get(0).getType())
        {
            ((HiveJDBCResultSet) results.get(0).getResult()).close();
        }
    }

    /**
     * @return whether a statement that the server says has a result set returns one to the application
     */
    private boolean returnsResultSet(String query)
    {
        String kind = HiveJDBCQueryAnalyserUtils.queryAnalysis(query);
        String text = query.trim().toUpperCase(Locale.ROOT);
        for (String prefix : m_settings.m_nonRowcountQueryPrefixes)
        {
            if (text.startsWith(prefix))
            {
                return true;
            }
        }
        if (text.startsWith("WITH") && m_settings.m_cteQueryResultSet)
        {
            return true;
        }
        if ("SET".equals(kind))
        {
            return !text.contains("=") || m_settings.m_setKeyValueQueryResultSet;
        }
        if (s_queryKeywords.contains(kind))
        {
            return true;
        }
        return !s_rowCountKeywords.contains(kind) && m_settings.m_unrecognizedStmtReturnsQueryResult;
    }

    /**
     * @return the SQL text with each parameter marker replaced by its literal
     */
    private String substituteParameters(List<String> literals)
    {
        StringBuilder query = new StringBuilder(m_sql.length() + 16 * literals.size());
        int start = 0;
        for (int i = 0; i < m_markers.size() && i < literals.size(); i++)
        {
            query.append(m_sql, start, m_markers.get(i)).append(literals.get(i));
            start = m_markers.get(i) + 1;
        }
        return query.append(m_sql, start, m_sql.length()).toString();
    }

    /**
     * @return the Spark SQL literal of a parameter value in the Java form of its DataWrapper
     */
    private static String toLiteral(Object value) throws ErrorException
    {
        if (null == value)
        {
            return "NULL";
        }
        if (value instanceof String)
        {
            return quote((String) value);
        }
        if (value instanceof Boolean)
        {
            return ((Boolean) value) ? "TRUE" : "FALSE";
        }
        if (value instanceof BigDecimal)
        {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Double || value instanceof Float)
        {
            double number = ((Number) value).doubleValue();
            return (Double.isNaN(number) || Double.isInfinite(number))
                ? "CAST(" + quote(value.toString()) + " AS DOUBLE)" : value.toString();
        }
        if (value instanceof Number)
        {
            return value.toString();
        }
        if (value instanceof java.sql.Timestamp)
        {
            return "TIMESTAMP " + quote(value.toString());
        }
        if (value instanceof java.sql.Date)
        {
            return "DATE " + quote(value.toString());
        }
        if (value instanceof java.sql.Time)
        {
            return quote(value.toString());
        }
        if (value instanceof byte[])
        {
            StringBuilder hex = new StringBuilder("X'");
            for (byte b : (byte[]) value)
            {
                hex.append(String.format("%02X", b));
            }
            return hex.append('\'').toString();
        }
        throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
            HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(), "parameter of class " + value.getClass().getName());
    }

    /**
     * @return the value as a string literal, with backslashes and quotes escaped by a backslash as in Spark SQL
     */
    private static String quote(String value)
    {
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /**
     * @return the positions of the ? markers outside string literals, quoted identifiers and comments
     */
    private static List<Integer> findParameterMarkers(String sql)
    {
        List<Integer> markers = new ArrayList<Integer>();
        int pos = 0;
        while (pos < sql.length())
        {
            char c = sql.charAt(pos);
            if ('\'' == c || '"' == c || '`' == c)
            {
                pos++;
                while (pos < sql.length() && c != sql.charAt(pos))
                {
                    pos += ('\\' == sql.charAt(pos) && '`' != c) ? 2 : 1;
                }
                pos++;
            }
            else if (sql.startsWith("--", pos))
            {
                int end = sql.indexOf('\n', pos);
                pos = (-1 == end) ? sql.length() : end + 1;
            }
            else if (sql.startsWith("/*", pos))
            {
                int end = sql.indexOf("*/", pos + 2);
                pos = (-1 == end) ? sql.length() : end + 2;
            }
            else
            {
                if ('?' == c)
                {
                    markers.add(pos);
                }
                pos++;
            }
        }
        return markers;
    }
}
