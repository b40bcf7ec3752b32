package com.nortevik.client.hivecommon.dataengine;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.dataengine.filters.IFilter;
import com.nortevik.client.dsi.dataengine.filters.StringFilter;
import com.nortevik.client.dsi.dataengine.impl.DSIMetadataOnlyResultSet;
import com.nortevik.client.dsi.dataengine.interfaces.IQueryExecutor;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.dsi.dataengine.utilities.OrderType;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.HS2Client;
import com.nortevik.client.hivecommon.api.HiveOperationContext;
import com.nortevik.client.hivecommon.api.IHiveClient;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonConnection;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.core.HiveJDBCStatement;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonColumnMetadata;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonFunctionsMetadataSourceRow;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonSchemasMetadataSourceRow;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonTablesMetadataSourceRow;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEProcedureCall;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.IAEStatement;
import com.nortevik.client.sqlengine.dsiext.dataengine.IMetadataHelper;
import com.nortevik.client.sqlengine.dsiext.dataengine.Identifier;
import com.nortevik.client.sqlengine.dsiext.dataengine.OpenTableType;
import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngine;
import com.nortevik.client.sqlengine.dsiext.dataengine.StoredProcedure;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data engine of a Hive statement: it prepares SQL into native query executors over the connection's Hive
 * client (translated to HiveQL first when native queries are off), and answers the metadata calls from the
 * server's catalog RPCs (GetCatalogs, GetSchemas, GetTables, GetColumns, GetFunctions, GetPrimaryKeys, GetTypeInfo),
 * pushing the call's arguments down to the server or, with PushdownCatalogFunctionFilters off, filtering the rows
 * itself.
 */
public class HiveJDBCDataEngine extends SqlDataEngine
{
    /**
     * The table types of Hive and Spark tables.
     */
    private static final List<String> s_tableTypes = Arrays.asList("TABLE", "VIEW");

    private final HiveJDBCStatement m_statement;

    private final HiveJDBCCommonConnection m_connection;

    /**
     * @param statement the statement that creates the engine
     * @param connection the connection of the statement
     */
    public HiveJDBCDataEngine(HiveJDBCStatement statement, HiveJDBCCommonConnection connection)
    {
        super(statement);
        m_statement = statement;
        m_connection = connection;
    }

    /**
     * Prepares a query to run natively: as written, or translated to HiveQL when native queries are off
     * ({@link #translate}).
     */
    @Override
    public IQueryExecutor prepare(String sql) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getLog(), sql);
        HiveJDBCSettings settings = m_connection.getSettings();
        // One-element out parameter. It stays false for native queries, which skip translation.
        boolean[] hasReturnValue = new boolean[1];
        String query = settings.m_useNativeQuery ? sql : translate(sql, hasReturnValue);
        return new HiveJDBCNativeQueryExecutor(m_statement, m_connection.getClient(), settings, query, hasReturnValue[0]);
    }

    /**
     * Translates a statement to HiveQL: the SQL engine builds its AE tree, opening its tables through the Hive
     * client, and the driver's query translator generates HiveQL from it. A statement that cannot be translated
     * stays as written when DisableTranslatedToOriginalQueryFallback is 0; when it is 1 it fails with the
     * translation error.
     *
     * @return the HiveQL, or the statement as written
     */
    public String translate(String sql) throws ErrorException
    {
        // The return-value flag is computed and discarded here.
        return translate(sql, new boolean[1]);
    }

    /**
     * @param hasReturnValue set to whether the statement is a call written {? = call ...}
     */
    private String translate(String sql, boolean[] hasReturnValue) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getLog(), sql);
        try
        {
            AEStatements statements = buildAETree(sql);
            IAEStatement statement = statements.getStatementItr().next();
            String query = ((HiveJDBCCommonDriver) DSIDriverSingleton.getInstance()).getQueryTranslator()
                .translate(statements, m_connection);
            // Only the first statement decides the flag. It is set only after translation
            // succeeds, so on fallback it stays false.
            hasReturnValue[0] = statement instanceof AEProcedureCall && ((AEProcedureCall) statement).hasReturnValue();
            return query;
        }
        catch (ErrorException e)
        {
            // Loads the localized text so getMessage() is readable before the error is wrapped or
            // logged.
            e.loadMessage(m_connection.getWarningListener().getMessageSource(), m_connection.getLocale());
            if (m_connection.getSettings().m_disableTranslatedToOriginalQueryFallback)
            {
                // Rethrown as is when it already is a translation error, so it is not wrapped
                // twice.
                if (HiveJDBCMessageKey.HIVE_TRANSLATION_ERR.name().equals(e.getMessageKeyOrText()))
                {
                    throw e;
                }
                // Any other error becomes HIVE_TRANSLATION_ERR, with the original as its cause.
                ErrorException error = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                    HiveJDBCMessageKey.HIVE_TRANSLATION_ERR.name(), e.getMessage());
                error.initCause(e);
                throw error;
            }
            // Fallback: the untranslated statement is returned and sent to the server unchanged.
            LogUtilities.logWarning("Query translation failed, the query runs as written: " + e.getMessage(), getLog());
            return sql;
        }
    }

    /**
     * Answers the type info and primary keys calls with the rows of the server's GetTypeInfo and GetPrimaryKeys
     * operations; the other calls with the rows read in {@link #readMetadataRows}.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public IResultSet makeNewMetadataResult(
        MetadataSourceID id,
        ArrayList<String> restrictions,
        String escapeChar,
        String identifierQuote,
        boolean filterAsIdentifier,
        OrderType orderType) throws ErrorException
    {
        IHiveClient client = m_connection.getClient();
        // Only an HS2Client answers these two calls with server operations. Any other client, and
        // all other ids, take the superclass path.
        if (client instanceof HS2Client
            && (MetadataSourceID.TYPE_INFO == id || MetadataSourceID.PRIMARY_KEYS == id))
        {
            LogUtilities.logFunctionEntrance(getLog(), id, restrictions);
            HiveOperationContext context = (MetadataSourceID.TYPE_INFO == id)
                ? ((HS2Client) client).getTypeInfo()
                : ((HS2Client) client).getPrimaryKeys(
                    getArgument(restrictions, 0), getArgument(restrictions, 1), getArgument(restrictions, 2));
            return new HiveJDBCResultSet(client, context, getLog());
        }
        return super.makeNewMetadataResult(
            id, restrictions, escapeChar, identifierQuote, filterAsIdentifier, orderType);
    }

    @Override
    protected boolean readMetadataRows(
        MetadataSourceID id,
        List<String> restrictions,
        boolean filterAsIdentifier,
        List<Object[]> rows) throws ErrorException
    {
        IHiveClient<?> client = m_connection.getClient();
        // Returns true when the rows were filled here and false for ids this engine does not read.
        switch (id)
        {
            case CATALOG_ONLY:
                // Catalogs are listed unfiltered.
                for (String catalog : client.getCatalogs())
                {
                    rows.add(new Object[] { catalog });
                }
                return true;

            case TABLETYPE_ONLY:
                // A fixed list, whatever the server holds.
                for (String type : s_tableTypes)
                {
                    rows.add(new Object[] { type });
                }
                return true;

            case SCHEMA_ONLY:
            case CATALOG_SCHEMA_ONLY:
            {
                CallFilter filter = new CallFilter(restrictions, filterAsIdentifier,
                    MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME);
                // The criteria map is empty when pushdown is off, so the server returns everything
                // and filter.accept does the selection.
                for (HiveCommonSchemasMetadataSourceRow row : client.getSchemas(filter.m_criteria, null))
                {
                    if (filter.accept(row.getCatalogName(), row.getSchemaName()))
                    {
                        // Schema comes before catalog, matching the getSchemas result column
                        // order.
                        rows.add(new Object[] { row.getSchemaName(), row.getCatalogName() });
                    }
                }
                return true;
            }

            case TABLES:
            {
                CallFilter filter = new CallFilter(restrictions, filterAsIdentifier,
                    MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
                    MetadataSourceColumnTag.TABLE_NAME, MetadataSourceColumnTag.TABLE_TYPE);
                for (HiveCommonTablesMetadataSourceRow row : client.getTables(filter.m_criteria, null))
                {
                    String type = row.getTableType();
                    // Empty types are mapped before filtering, so a TABLE type filter also keeps
                    // those rows.
                    if ((null == type || type.isEmpty()) && m_connection.getSettings().m_mapEmptyTableTypeToTable)
                    {
                        type = "TABLE";
                    }
                    if (filter.accept(row.getCatalogName(), row.getSchemaName(), row.getTableName(), type))
                    {
                        // Ten columns, as in getTables; the columns after REMARKS are always null.
                        rows.add(new Object[] { row.getCatalogName(), row.getSchemaName(), row.getTableName(), type,
                            row.getRemarks(), null, null, null, null, null });
                    }
                }
                return true;
            }

            case COLUMNS:
                // Column rows need their own pass because ordinals must be counted before
                // filtering.
                readColumnRows(client, new CallFilter(restrictions, filterAsIdentifier,
                    MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
                    MetadataSourceColumnTag.TABLE_NAME, MetadataSourceColumnTag.COLUMN_NAME), rows);
                return true;

            case FUNCTIONS_JDBC4:
            {
                CallFilter filter = new CallFilter(restrictions, filterAsIdentifier,
                    MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
                    MetadataSourceColumnTag.FUNCTION_NAME);
                for (HiveCommonFunctionsMetadataSourceRow row : client.getFunctions(filter.m_criteria, null))
                {
                    if (filter.accept(row.getCatalogName(), row.getSchemaName(), row.getFunctionName()))
                    {
                        rows.add(new Object[] { row.getCatalogName(), row.getSchemaName(), row.getFunctionName(),
                            row.getRemarks(), (long) row.getFunctionType(), row.getSpecificName() });
                    }
                }
                return true;
            }

            default:
                return false;
        }
    }

    /**
     * Opens a table for its columns; without a schema, the table of the current schema.
     *
     * @return the table, or null if the server has no such table
     */
    @Override
    public IResultSet openTable(String catalog, String schema, String table, OpenTableType openType)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getLog(), catalog, schema, table, openType);
        IHiveClient<?> client = m_connection.getClient();
        // A null schema means the current schema; the catalog is passed through as given.
        String tableSchema = (null == schema) ? client.getCurrentSchema() : schema;
        HiveJDBCPlaceholderTable placeholder = client.getTable(catalog, tableSchema, table);
        if (null == placeholder)
        {
            return null;
        }
        // The names are patterns to the server: keep the columns of the table of this very name.
        ArrayList<HiveCommonColumnMetadata> columns = new ArrayList<HiveCommonColumnMetadata>();
        for (HiveCommonColumnMetadata column : placeholder.getSelectColumns())
        {
            if (table.equalsIgnoreCase(column.getTableName())
                && (null == tableSchema || tableSchema.equalsIgnoreCase(column.getSchemaName())))
            {
                columns.add(column);
            }
        }
        // A table whose name matched no columns is treated as absent.
        return columns.isEmpty() ? null : new DSIMetadataOnlyResultSet(columns);
    }

    /**
     * @return null: HiveServer2 has no stored procedures
     */
    @Override
    public StoredProcedure openProcedure(String catalog, String schema, String procedure)
    {
        return null;
    }

    @Override
    protected IMetadataHelper createMetadataHelper()
    {
        return new HiveJDBCMetadataHelper();
    }

    @Override
    protected ILogger getLog()
    {
        return m_statement.getLog();
    }

    /**
     * Nothing to free: the executors and the metadata results close themselves.
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(getLog());
    }

    /**
     * Adds the getColumns rows of the columns the server returns; ORDINAL_POSITION counts the columns of each table.
     */
    private void readColumnRows(IHiveClient<?> client, CallFilter filter, List<Object[]> rows) throws ErrorException
    {
        // An ErrorException passes through unchanged. Any other exception becomes
        // HIVE_METADATA_INITIALIZATION_ERR, with the original as its cause.
        ArrayList<HiveCommonColumnMetadata> columns;
        try
        {
            columns = client.getColumns(filter.m_criteria, null);
        }
        catch (ErrorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            ErrorException error = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                HiveJDBCMessageKey.HIVE_METADATA_INITIALIZATION_ERR.name(), e.getMessage());
            error.initCause(e);
            throw error;
        }

        // The ordinal is counted before the filter, so a kept column keeps its true position. For
        // example, with columns a, b, c and column filter "c", the single row gets ordinal 3. Only
        // consecutive rows with the same catalog.schema.table key count together; the first row
        // always starts at 1.
        String table = null;
        long ordinal = 0;
        for (HiveCommonColumnMetadata column : columns)
        {
            String columnTable = column.getCatalogName() + '.' + column.getSchemaName() + '.' + column.getTableName();
            ordinal = columnTable.equals(table) ? ordinal + 1 : 1;
            table = columnTable;
            if (!filter.accept(column.getCatalogName(), column.getSchemaName(), column.getTableName(), column.getName()))
            {
                continue;
            }
            TypeMetadata type = column.getTypeMetadata();
            Long decimalDigits = null;
            // DECIMAL_DIGITS is the scale for exact numerics, TIME and TIMESTAMP, 0 for integers
            // and null for all other types.
            if (type.isExactNumericType() || java.sql.Types.TIME == type.getType()
                || java.sql.Types.TIMESTAMP == type.getType())
            {
                decimalDigits = (long) type.getScale();
            }
            else if (type.isIntegerType())
            {
                decimalDigits = 0L;
            }
            // NUM_PREC_RADIX is 10 for integer and exact types, 2 for approximate types, and null
            // otherwise.
            Long radix = (type.isIntegerType() || type.isExactNumericType()) ? Long.valueOf(10)
                : (type.isApproximateNumericType() ? Long.valueOf(2) : null);
            // CHAR_OCTET_LENGTH is set only for character and binary types.
            Long octetLength = type.isCharacterOrBinaryType() ? Long.valueOf(column.getColumnLength()) : null;
            // 24 values in getColumns order. ORDINAL_POSITION is the counted ordinal,
            // IS_AUTOINCREMENT comes from isAutoUnique, and IS_GENERATEDCOLUMN is always "NO".
            rows.add(new Object[] { column.getCatalogName(), column.getSchemaName(), column.getTableName(),
                column.getName(), (long) type.getType(), type.getTypeName(), TypeUtilities.getColumnSize(type), null,
                decimalDigits, radix, (long) column.getNullable().ordinal(), column.getComment(), null, null, null,
                octetLength, ordinal, column.getNullable().isNullable(), null, null, null, null,
                column.isAutoUnique() ? "YES" : "NO", "NO" });
        }
    }

    /**
     * The arguments of a metadata call: sent to the server as its criteria when PushdownCatalogFunctionFilters is
     * on, else applied here to the rows the server returns for all (the catalog is an identifier, the names are
     * search patterns unless filterAsIdentifier, the table types a comma separated list). A column name is always
     * applied here: ORDINAL_POSITION counts all the columns of each table.
     */
    private final class CallFilter
    {
        /**
         * Filled only when pushdown is on. It never holds the column name.
         */
        final Map<MetadataSourceColumnTag, String> m_criteria = new HashMap<MetadataSourceColumnTag, String>();

        private final IFilter[] m_filters;

        /**
         * The table types to keep, in upper case; null to keep all.
         */
        private List<String> m_tableTypes = null;

        /**
         * The tags follow the call's argument order: the tag at index i takes restriction i and is
         * checked against value i in accept. A null argument adds no criterion or filter.
         */
        CallFilter(List<String> restrictions, boolean filterAsIdentifier, MetadataSourceColumnTag... tags)
        {
            boolean pushdown = m_connection.getSettings().m_pushdownCatalogFunctionFilters;
            m_filters = new IFilter[tags.length];
            for (int i = 0; i < tags.length; i++)
            {
                String argument = getArgument(restrictions, i);
                if (null == argument)
                {
                    continue;
                }
                // A column name is never pushed down, so that ordinals still count every column.
                if (pushdown && MetadataSourceColumnTag.COLUMN_NAME != tags[i])
                {
                    m_criteria.put(tags[i], argument);
                }
                else if (MetadataSourceColumnTag.TABLE_TYPE == tags[i])
                {
                    m_tableTypes = new ArrayList<String>();
                    for (String type : argument.split(","))
                    {
                        // Split on commas, trimmed, stripped of quotes and upper-cased, e.g.
                        // "'table', view" gives [TABLE, VIEW].
                        m_tableTypes.add(type.trim().replace("'", "").toUpperCase(Locale.ROOT));
                    }
                }
                else
                {
                    // Index 0, the catalog, is always matched as an identifier. Later names are
                    // matched as patterns unless filterAsIdentifier is set.
                    m_filters[i] = new StringFilter(tags[i], argument, 0 < i && !filterAsIdentifier);
                }
            }
        }

        /**
         * @param values the values of the row, in the order of the call's arguments
         * @return whether the row passes the filters
         */
        boolean accept(String... values)
        {
            DataWrapper data = new DataWrapper();
            for (int i = 0; i < m_filters.length; i++)
            {
                if (null != m_filters[i])
                {
                    // One wrapper is reused for every value of the row.
                    data.setVarChar(values[i]);
                    if (!m_filters[i].filter(data))
                    {
                        return false;
                    }
                }
            }
            // The table type is taken as the last value, which holds only for TABLES, the one call
            // with a TABLE_TYPE tag. A null type is rejected whenever a type list is set.
            return null == m_tableTypes
                || (null != values[values.length - 1]
                    && m_tableTypes.contains(values[values.length - 1].toUpperCase(Locale.ROOT)));
        }
    }

    /**
     * Enumerates the tables of the current catalog through the Hive client; there are no procedures.
     */
    private final class HiveJDBCMetadataHelper implements IMetadataHelper
    {
        private Iterator<HiveCommonTablesMetadataSourceRow> m_tables = null;

        @SuppressWarnings("unchecked")
        @Override
        public boolean getNextTable(Identifier table)
        {
            // All tables are fetched once, on the first call, and later calls walk the same
            // iterator.
            if (null == m_tables)
            {
                try
                {
                    m_tables = m_connection.getClient().getTables((String) null, (String) null).iterator();
                }
                catch (ErrorException e)
                {
                    // getNextTable declares no checked exception, so the error is carried out in a
                    // RuntimeException.
                    throw new RuntimeException(e);
                }
            }
            if (!m_tables.hasNext())
            {
                return false;
            }
            HiveCommonTablesMetadataSourceRow row = m_tables.next();
            table.set(row.getCatalogName(), row.getSchemaName(), row.getTableName());
            return true;
        }

        /**
         * @return false: HiveServer2 has no stored procedures
         */
        @Override
        public boolean getNextProcedure(Identifier procedure)
        {
            return false;
        }
    }
}
