package com.nortevik.client.sqlengine.dsiext.dataengine;

import com.nortevik.client.dsi.core.impl.DSIStatement;
import com.nortevik.client.dsi.dataengine.filters.IFilter;
import com.nortevik.client.dsi.dataengine.filters.StringFilter;
import com.nortevik.client.dsi.dataengine.interfaces.IDataEngine;
import com.nortevik.client.dsi.dataengine.interfaces.IMetadataSource;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.dsi.dataengine.utilities.OrderType;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEQueryScope;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEStatementBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.nortevik.client.sqlengine.dsiext.dataengine.ddl.TableSpecification;
import com.nortevik.client.sqlengine.dsiext.dataengine.metadata.DSIExtProcedureColumnsMetadataSource;
import com.nortevik.client.sqlengine.dsiext.dataengine.metadata.DSIExtProceduresMetadataSource;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.SqlParser;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.utilities.JDBCVersion;
import com.nortevik.client.utilities.MetaDataFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the data engines built on the SQL engine. It builds the AE trees of statements (the SQL engine's parser
 * and AE builders, over the tables {@link #openTable} opens) and the metadata results: the rows a subclass reads
 * for a metadata call ({@link #readMetadataRows}), or by default those of the DSIExt procedure and procedure column
 * sources over the subclass's {@link IMetadataHelper}, in the JDBC column layout and, when asked, the JDBC order.
 */
public abstract class SqlDataEngine implements IDataEngine
{
    /**
     * What DROP TABLE does with the objects that depend on the table.
     */
    public enum DropTableOption
    {
        /**
         * The statement names no option; the data engine's own behaviour applies.
         */
        DROP_TABLE_UNSPECIFIED
    }

    /**
     * The metadata source tags of the JDBC column names that are not tag names themselves.
     */
    private static final Map<String, MetadataSourceColumnTag> s_columnTags =
        new HashMap<String, MetadataSourceColumnTag>();

    static
    {
        s_columnTags.put("PROCEDURE_CAT", MetadataSourceColumnTag.CATALOG_NAME);
        s_columnTags.put("PROCEDURE_SCHEM", MetadataSourceColumnTag.SCHEMA_NAME);
        s_columnTags.put("COLUMN_TYPE", MetadataSourceColumnTag.PROCEDURE_COLUMN_TYPE);
        s_columnTags.put("TYPE_NAME", MetadataSourceColumnTag.DATA_TYPE_NAME);
        s_columnTags.put("PRECISION", MetadataSourceColumnTag.COLUMN_SIZE);
        s_columnTags.put("LENGTH", MetadataSourceColumnTag.BUFFER_LENGTH);
        s_columnTags.put("SCALE", MetadataSourceColumnTag.DECIMAL_DIGITS);
        s_columnTags.put("RADIX", MetadataSourceColumnTag.NUM_PREC_RADIX);
    }

    /**
     * The statement that created this engine.
     */
    private final DSIStatement m_statement;

    /**
     * What the AE trees the engine builds take from it.
     */
    private final SqlDataEngineContext m_context = new SqlDataEngineContext(this);

    /**
     * @param statement the statement that creates the engine
     */
    protected SqlDataEngine(DSIStatement statement)
    {
        m_statement = statement;
    }

    /**
     * @return the statement that created this engine
     */
    public DSIStatement getParentStatement()
    {
        return m_statement;
    }

    public SqlDataEngineContext getContext()
    {
        return m_context;
    }

    /**
     * Parses the SQL text of one statement and builds its AE tree, opening the tables it names.
     *
     * @throws ErrorException a syntax error, or an unknown table or column
     */
    public AEStatements buildAETree(String sql) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getLog(), sql);
        return new AEStatementBuilder(new AEQueryScope(this, null)).build(SqlParser.parse(sql));
    }

    /**
     * @return false: the engine serves JDBC, whose date and time type codes are those of ODBC 3
     */
    public boolean getIsODBC2()
    {
        return false;
    }

    /**
     * Opens a table for its metadata.
     *
     * @return the table as a result set whose columns are the table's, or null if there is no such table
     */
    public abstract IResultSet openTable(String catalog, String schema, String table, OpenTableType openType)
        throws ErrorException;

    /**
     * Opens a stored procedure for its metadata.
     *
     * @return the procedure, or null if there is no such procedure
     */
    public abstract StoredProcedure openProcedure(String catalog, String schema, String procedure)
        throws ErrorException;

    /**
     * Creates a table; a data engine that supports CREATE TABLE overrides this.
     *
     * @throws ErrorException the data engine does not create tables
     */
    public void createTable(TableSpecification tableSpecification) throws ErrorException
    {
        throw SQLEngineExceptionFactory.featureNotImplementedException("CREATE TABLE");
    }

    /**
     * Drops a table; a data engine that supports DROP TABLE overrides this.
     *
     * @throws ErrorException the data engine does not drop tables
     */
    public void dropTable(String catalog, String schema, String table, DropTableOption option) throws ErrorException
    {
        throw SQLEngineExceptionFactory.featureNotImplementedException("DROP TABLE");
    }

    /**
     * @return the helper that enumerates the tables and procedures for the DSIExt metadata sources
     */
    protected abstract IMetadataHelper createMetadataHelper() throws ErrorException;

    /**
     * @return the log of the engine
     */
    protected abstract ILogger getLog();

    @Override
    public IResultSet makeNewMetadataResult(
        MetadataSourceID id,
        ArrayList<String> restrictions,
        String escapeChar,
        String identifierQuote,
        boolean filterAsIdentifier,
        OrderType orderType) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getLog(), id, restrictions, escapeChar, identifierQuote,
            filterAsIdentifier, orderType);
        ArrayList<ColumnMetadata> columns =
            MetaDataFactory.createMetaData(id, (OrderType.JDBC_41 == orderType) ? JDBCVersion.JDBC41 : JDBCVersion.JDBC42);
        List<Object[]> rows = new ArrayList<Object[]>();
        List<String> arguments = (null == restrictions) ? Collections.<String>emptyList() : restrictions;
        if (!readMetadataRows(id, arguments, filterAsIdentifier, rows))
        {
            IMetadataSource source = makeNewMetadataSource(id, arguments, filterAsIdentifier);
            if (null != source)
            {
                readRows(source, columns, rows);
            }
        }
        return new DSIExtMetadataResultSet(columns, rows, (OrderType.NONE == orderType) ? null : getSortColumns(id));
    }

    /**
     * Reads the rows of a metadata call the engine answers itself.
     *
     * @param id the metadata call
     * @param restrictions the arguments of the call, in the order MetadataSourceID documents
     * @param filterAsIdentifier whether the name arguments are identifiers rather than search patterns
     * @param rows where the rows are added, in the column layout of the call
     * @return false if the call is left to the metadata sources
     */
    protected boolean readMetadataRows(
        MetadataSourceID id,
        List<String> restrictions,
        boolean filterAsIdentifier,
        List<Object[]> rows) throws ErrorException
    {
        return false;
    }

    /**
     * Makes the DSIExt source of the procedures or procedure columns metadata calls.
     *
     * @return the source, or null for a call without a source (its result is empty)
     */
    protected IMetadataSource makeNewMetadataSource(
        MetadataSourceID id,
        List<String> restrictions,
        boolean filterAsIdentifier) throws ErrorException
    {
        if (MetadataSourceID.PROCEDURES != id && MetadataSourceID.PROCEDURE_COLUMNS != id)
        {
            return null;
        }
        List<IFilter> filters = new ArrayList<IFilter>();
        filters.add(new StringFilter(MetadataSourceColumnTag.CATALOG_NAME, getArgument(restrictions, 0), false));
        filters.add(new StringFilter(
            MetadataSourceColumnTag.SCHEMA_NAME, getArgument(restrictions, 1), !filterAsIdentifier));
        filters.add(new StringFilter(
            MetadataSourceColumnTag.PROCEDURE_NAME, getArgument(restrictions, 2), !filterAsIdentifier));
        if (MetadataSourceID.PROCEDURES == id)
        {
            return new DSIExtProceduresMetadataSource(getLog(), createMetadataHelper(), this, filters);
        }
        Map<MetadataSourceColumnTag, String> columnName = new HashMap<MetadataSourceColumnTag, String>();
        columnName.put(MetadataSourceColumnTag.COLUMN_NAME, getArgument(restrictions, 3));
        return new DSIExtProcedureColumnsMetadataSource(getLog(), columnName, createMetadataHelper(), this, filters);
    }

    /**
     * @return the argument at the index, or null if the call has no such argument
     */
    protected static String getArgument(List<String> restrictions, int index)
    {
        return (index < restrictions.size()) ? restrictions.get(index) : null;
    }

    /**
     * Reads all rows of a metadata source, each column by the tag of its JDBC name.
     */
    private static void readRows(IMetadataSource source, ArrayList<ColumnMetadata> columns, List<Object[]> rows)
        throws ErrorException
    {
        MetadataSourceColumnTag[] tags = new MetadataSourceColumnTag[columns.size()];
        for (int i = 0; i < tags.length; i++)
        {
            String name = columns.get(i).getName();
            tags[i] = s_columnTags.containsKey(name) ? s_columnTags.get(name) : MetadataSourceColumnTag.valueOf(name);
        }
        try
        {
            while (source.moveToNextRow())
            {
                Object[] row = new Object[tags.length];
                for (int i = 0; i < tags.length; i++)
                {
                    DataWrapper data = new DataWrapper();
                    source.getMetadata(tags[i], 0, IResultSet.RETRIEVE_ALL_DATA, data);
                    row[i] = data.getObject();
                }
                rows.add(row);
            }
        }
        finally
        {
            source.close();
        }
    }

    /**
     * @return the indexes of the columns JDBC orders the rows of the metadata call by, or null for no order
     */
    private static int[] getSortColumns(MetadataSourceID id)
    {
        switch (id)
        {
            case TABLES:
                return new int[] { 3, 0, 1, 2 };
            case CATALOG_ONLY:
            case TABLETYPE_ONLY:
                return new int[] { 0 };
            case SCHEMA_ONLY:
            case CATALOG_SCHEMA_ONLY:
                return new int[] { 1, 0 };
            case COLUMNS:
                return new int[] { 0, 1, 2, 16 };
            case PROCEDURES:
                return new int[] { 0, 1, 2, 8 };
            case PROCEDURE_COLUMNS:
                return new int[] { 0, 1, 2, 19 };
            case FUNCTIONS_JDBC4:
                return new int[] { 0, 1, 2, 5 };
            default:
                return null;
        }
    }
}
