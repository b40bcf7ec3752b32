/*
 * Answers java.sql.DatabaseMetaData for one SConnection. The constructor creates a DSI statement
 * on the connection's DSI connection, registers the connection's warning listener on it and has
 * the subclass build a data engine on it; catalog calls then hand a MetadataSourceID and their
 * arguments to createMetaDataResult, while calls for metadata the driver does not provide return
 * createNullMetaDataResult, whose columns depend only on the source ID. Scalar answers come from
 * integer-keyed properties of the DSI connection or of the DSI driver singleton, with defaults
 * when a property is unset, or are fixed constants. The DatabaseMetaData methods except
 * getDriverMajorVersion and getDriverMinorVersion log their entrance and then call
 * checkParentConnection, so they fail once the parent connection is closed.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.core.interfaces.IDriver;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.utilities.WrapperUtilities;
import com.nortevik.client.jdbc.interfaces.IDatabaseMetaData;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The java.sql.DatabaseMetaData of a connection. Its properties are answered from the DSI driver and connection
 * properties (names, versions, identifier quote, name lengths, transaction support) and from what the driver
 * supports; its catalog calls build their result sets with the DSI data engine it creates on a DSI statement of
 * the connection, through createMetaDataResult (or createNullMetaDataResult for the empty results of what the
 * data source has no metadata for), which the JDBC-version subclasses implement.
 *
 * @param <E> the type of the DSI data engine.
 */
public abstract class BaseDatabaseMetaData<E> implements IDatabaseMetaData, IResultSetParent
{
    // Driver property keys (IDriver.getProperty).
    private static final int DRIVER_NAME_PROPERTY = 3;

    /**
     * Read as a string by getDriverVersion and split into numbers by getVersionPart for the driver
     * major and minor versions.
     */
    private static final int DRIVER_VERSION_PROPERTY = 5;

    // Connection property keys (IConnection.getProperty).
    private static final int DBMS_NAME_PROPERTY = 29;

    /**
     * Its string feeds getDatabaseProductVersion and, through it, getDatabaseMajorVersion and
     * getDatabaseMinorVersion.
     */
    private static final int DBMS_VERSION_PROPERTY = 30;

    /**
     * Read as a Y/N flag by isReadOnly; unset counts as "N", i.e. not read-only.
     */
    private static final int DATA_SOURCE_READ_ONLY_PROPERTY = 40;

    /**
     * getIdentifierQuoteString falls back to a double quote when this property is unset or holds
     * no string.
     */
    private static final int IDENTIFIER_QUOTE_CHAR_PROPERTY = 58;

    /**
     * This and the other maximum-length keys are read through getIntProperty, so an unset property
     * answers 0, which JDBC reads as no limit or unknown.
     */
    private static final int MAX_CATALOG_NAME_LEN_PROPERTY = 66;

    private static final int MAX_COLUMN_NAME_LEN_PROPERTY = 68;

    /**
     * Also answers getMaxProcedureNameLength; there is no separate procedure-name key.
     */
    private static final int MAX_IDENTIFIER_LEN_PROPERTY = 76;

    /**
     * Read as a Y/N flag by doesMaxRowSizeIncludeBlobs.
     */
    private static final int MAX_ROW_SIZE_INCLUDES_LONG_PROPERTY = 80;

    private static final int MAX_SCHEMA_NAME_LEN_PROPERTY = 81;

    private static final int MAX_TABLE_NAME_LEN_PROPERTY = 83;

    /**
     * Read as an int by getTransactionSupport; when unset getIntProperty gives 0, which equals
     * TXN_NONE, so an unset property reports no transaction support and TRANSACTION_NONE as
     * default isolation.
     */
    private static final int TRANSACTION_SUPPORT_PROPERTY = 136;

    /**
     * getUserName returns null when this property is unset.
     */
    private static final int USER_NAME_PROPERTY = 139;

    // Values of the transaction support property.
    private static final int TXN_NONE = 0;

    /**
     * Each transaction answer checks one value: TXN_DML for
     * supportsDataManipulationTransactionsOnly, TXN_ALL for
     * supportsDataDefinitionAndDataManipulationTransactions, TXN_DDL_COMMIT for
     * dataDefinitionCausesTransactionCommit and TXN_DDL_IGNORE for
     * dataDefinitionIgnoredInTransactions; a value outside these five still counts as supported in
     * supportsTransactions because it is not 0.
     */
    private static final int TXN_DML = 1;

    private static final int TXN_ALL = 2;

    private static final int TXN_DDL_COMMIT = 3;

    private static final int TXN_DDL_IGNORE = 4;

    /**
     * Returned as-is by getJDBCMajorVersion.
     */
    private static final int JDBC_MAJOR_VERSION = 4;

    /**
     * Each run of digits counts as one version number, so any non-digit separates them:
     * "3.5.0-SNAPSHOT" gives 3, 5 and 0, and "v2" gives 2.
     */
    private static final Pattern VERSION_PART = Pattern.compile("\\d+");

    /**
     * Returned unchanged by getNumericFunctions; JDBC expects a comma-separated list with no
     * spaces, and the three lists below follow the same format, so additions must keep it.
     */
    private static final String NUMERIC_FUNCTIONS =
        "ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,MOD,PI,POWER,RADIANS,RAND,ROUND,"
            + "SIGN,SIN,SQRT,TAN,TRUNCATE";

    private static final String STRING_FUNCTIONS =
        "ASCII,CHAR,CONCAT,INSERT,LCASE,LEFT,LENGTH,LOCATE,LTRIM,REPEAT,REPLACE,RIGHT,RTRIM,SPACE,SUBSTRING,UCASE";

    private static final String SYSTEM_FUNCTIONS = "DATABASE,IFNULL,USER";

    private static final String TIME_DATE_FUNCTIONS =
        "CURDATE,CURTIME,DAYNAME,DAYOFMONTH,DAYOFWEEK,DAYOFYEAR,HOUR,MINUTE,MONTH,MONTHNAME,NOW,QUARTER,SECOND,"
            + "TIMESTAMPADD,TIMESTAMPDIFF,WEEK,YEAR";

    /** The keywords of Spark SQL that are not SQL:2003 keywords. */
    private static final String SQL_KEYWORDS =
        "ANTI,CACHE,CLUSTER,CLUSTERED,CODEGEN,COLLECTION,COLUMNS,COMMENT,COMPACT,COMPACTIONS,COMPUTE,CONCATENATE,"
            + "COST,DATA,DATABASE,DATABASES,DBPROPERTIES,DEFINED,DELIMITED,DESCRIBE,DFS,DIRECTORIES,DIRECTORY,"
            + "DISTRIBUTE,DIV,ESCAPED,EXCHANGE,EXPLAIN,EXPORT,EXTENDED,FIELDS,FILEFORMAT,FIRST,FORMAT,FORMATTED,"
            + "FUNCTIONS,IF,IMPORT,INDEX,INDEXES,INPATH,INPUTFORMAT,ITEMS,KEYS,LAST,LAZY,LIMIT,LINES,LIST,LOAD,"
            + "LOCATION,LOCK,LOCKS,LOGICAL,MACRO,MAP,MSCK,NULLS,OPTIONS,OUTPUTFORMAT,OVERWRITE,PARTITIONED,"
            + "PARTITIONS,PERCENT,PIVOT,PURGE,RECORDREADER,RECORDWRITER,RECOVER,REDUCE,REFRESH,RENAME,REPAIR,"
            + "REPLACE,RESET,RESTRICT,RLIKE,ROLE,ROLES,SCHEMAS,SEMI,SERDE,SERDEPROPERTIES,SETS,SHOW,SKEWED,SORT,"
            + "SORTED,STATISTICS,STORED,STRATIFY,STRUCT,TABLES,TABLESAMPLE,TBLPROPERTIES,TEMPORARY,TERMINATED,"
            + "TOUCH,TRANSACTIONS,TRANSFORM,UNARCHIVE,UNCACHE,UNLOCK,UNSET,USE,VIEW,VIEWS";

    /** The data engine that builds the metadata results. */
    protected E m_dataEngine;

    /** The connection this metadata describes. */
    protected SConnection m_parentConnection;

    /** The DSI statement the data engine was created on. */
    protected IStatement m_parentStatement;

    /** The metadata result sets created and not closed yet. */
    protected List<ResultSet> m_resultSets = new ArrayList<ResultSet>();

    /**
     * Receives the entrance logs of the public methods and is passed to ExceptionConverter when
     * property or construction errors are converted.
     */
    protected ILogger m_logger;

    /** The connection's warning listener. */
    protected IWarningListener m_warningListener;

    /**
     * Creates the DSI statement and the data engine of the metadata results.
     *
     * @param connection the parent connection.
     * @param logger     the logger.
     * @throws SQLException if the statement or data engine cannot be created.
     */
    protected BaseDatabaseMetaData(SConnection connection, ILogger logger) throws SQLException
    {
        // Logged before any field is set, so the entrance is recorded even if construction fails
        // below.
        LogUtilities.logFunctionEntrance(logger, connection);
        m_parentConnection = connection;
        m_logger = logger;
        // The listener is captured once here; the errors thrown by this object and the warnings of
        // its DSI statement go to the connection's listener as it was at construction.
        m_warningListener = connection.getWarningListener();
        try
        {
            // The statement belongs to the DSI connection under the SConnection, not to a JDBC
            // statement the application can see.
            m_parentStatement = connection.getConnection().createStatement();
            // Registered before createDataEngine runs, so the listener is in place for any warning
            // raised while the engine is built.
            m_parentStatement.registerWarningListener(m_warningListener);
            // Runs inside the base constructor, so a subclass's own field initializers have not
            // run yet when its createDataEngine is called; it can rely only on the fields set
            // above and on its argument.
            m_dataEngine = createDataEngine(m_parentStatement);
        }
        catch (ErrorException e)
        {
            // ErrorException from creating the statement or the engine is turned into an
            // SQLException using the listener and logger set above.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @param statement the DSI statement of this metadata.
     * @return the data engine that builds the metadata results.
     * @throws ErrorException if it cannot be created.
     */
    protected abstract E createDataEngine(IStatement statement) throws ErrorException;

    /**
     * Frees a data engine made by createDataEngine.
     *
     * @param dataEngine the data engine.
     */
    protected abstract void closeDataEngine(E dataEngine);

    /**
     * Builds a metadata result set, in the row order JDBC defines for it.
     *
     * @param sourceID  the metadata result.
     * @param arguments the arguments of the metadata call (see MetadataSourceID); an ArrayList.
     * @return the result set.
     * @throws SQLException if the result cannot be built.
     */
    protected abstract ResultSet createMetaDataResult(MetadataSourceID sourceID, List<String> arguments)
        throws SQLException;

    /**
     * Builds a metadata result set in the order the data engine produces its rows.
     *
     * @param sourceID  the metadata result.
     * @param arguments the arguments of the metadata call (see MetadataSourceID); an ArrayList.
     * @return the result set.
     * @throws SQLException if the result cannot be built.
     */
    protected abstract ResultSet createUnorderedMetaDataResult(MetadataSourceID sourceID, List<String> arguments)
        throws SQLException;

    /**
     * Builds an empty metadata result set with the columns JDBC defines for it.
     *
     * @param sourceID the metadata result.
     * @return the result set.
     * @throws SQLException if the result cannot be built.
     */
    protected abstract ResultSet createNullMetaDataResult(MetadataSourceID sourceID) throws SQLException;

    /**
     * @throws SQLException the "connection closed" error if the parent connection is closed.
     */
    protected void checkParentConnection() throws SQLException
    {
        // Asks the SConnection itself whether it is closed; the same NON_TRANSIENT_CONNECTION
        // error type as a closed connection handle is used.
        if (m_parentConnection.isClosed())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_warningListener, ExceptionType.NON_TRANSIENT_CONNECTION);
        }
    }

    //
    // IResultSetParent.
    //

    @Override
    public void onResultSetClosed(ResultSet resultSet)
    {
        // Removal holds this object's lock, so code that adds to or walks m_resultSets should hold
        // the same lock.
        synchronized (this)
        {
            // List.remove matches by equals; a result set that is not in the list is simply
            // ignored.
            m_resultSets.remove(resultSet);
        }
    }

    @Override
    public String getCursorName(ResultSet resultSet) throws SQLException
    {
        // Cursor names are not supported, so a result set parented here answers getCursorName with
        // a FEATURE_NOT_IMPLEMENTED error.
        throw ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    @Override
    public SConnection getJDBCConnection()
    {
        // Returns the parent without checking whether it is closed, unlike getConnection below.
        return m_parentConnection;
    }

    @Override
    public IJDBCObjectFactory getObjectFactory()
    {
        // Uses the parent connection's factory rather than keeping one of its own.
        return m_parentConnection.getJDBCObjectFactory();
    }

    //
    // java.sql.Wrapper.
    //

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, iface);
        // The wrapper calls skip checkParentConnection, so they still answer after the connection
        // is closed.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, iface);
        return WrapperUtilities.unwrap(iface, this);
    }

    //
    // java.sql.DatabaseMetaData.
    //

    @Override
    public boolean allProceduresAreCallable() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // True only when the property is exactly TXN_DDL_COMMIT; unset (0) gives false, and a
        // non-numeric property throws from getIntProperty.
        return TXN_DDL_COMMIT == getTransactionSupport();
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return TXN_DDL_IGNORE == getTransactionSupport();
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // getYesNoProperty compares with "Y" ignoring case and treats an unset property as "N".
        return getYesNoProperty(MAX_ROW_SIZE_INCLUDES_LONG_PROPERTY);
    }

    @Override
    public ResultSet getAttributes(
        String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, typeNamePattern, attributeNamePattern);
        checkParentConnection();
        // Returns an empty result with the JDBC attribute columns; the arguments are only logged.
        return createNullMetaDataResult(MetadataSourceID.ATTRIBUTES);
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table, scope, nullable);
        checkParentConnection();
        // getBestRowIdentifier and getVersionColumns both answer with the same empty
        // SPECIAL_COLUMNS result, whatever scope and nullable are.
        return createNullMetaDataResult(MetadataSourceID.SPECIAL_COLUMNS);
    }

    @Override
    public String getCatalogSeparator() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return ".";
    }

    @Override
    public String getCatalogTerm() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return "catalog";
    }

    @Override
    public ResultSet getCatalogs() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // arguments() with no values gives an empty, modifiable ArrayList, which is what
        // createMetaDataResult is documented to take.
        return createMetaDataResult(MetadataSourceID.CATALOG_ONLY, arguments());
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table, columnNamePattern);
        checkParentConnection();
        return createNullMetaDataResult(MetadataSourceID.COLUMN_PRIVILEGES);
    }

    @Override
    public ResultSet getColumns(
        String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern, columnNamePattern);
        checkParentConnection();
        // The arguments keep the parameter order, and null patterns stay in the list as null
        // elements instead of being dropped, so positions do not shift.
        return createMetaDataResult(MetadataSourceID.COLUMNS,
            arguments(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Returns the SConnection this metadata was built for.
        return m_parentConnection;
    }

    @Override
    public ResultSet getCrossReference(
        String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema,
        String foreignTable) throws SQLException
    {
        LogUtilities.logFunctionEntrance(
            m_logger, parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
        checkParentConnection();
        // getCrossReference, getExportedKeys and getImportedKeys all answer with the same empty
        // FOREIGN_KEYS result.
        return createNullMetaDataResult(MetadataSourceID.FOREIGN_KEYS);
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Goes through the public getDatabaseProductVersion, so the entrance is logged and the
        // connection checked a second time; an unset version gives "" and so 0. For "3.5.0" this
        // gives 3 and getDatabaseMinorVersion gives 5.
        return getVersionPart(getDatabaseProductVersion(), 0);
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return getVersionPart(getDatabaseProductVersion(), 1);
    }

    @Override
    public String getDatabaseProductName() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // An unset product name answers null, while an unset product version answers "".
        return getStringProperty(DBMS_NAME_PROPERTY, null);
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return getStringProperty(DBMS_VERSION_PROPERTY, "");
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Only TXN_NONE yields TRANSACTION_NONE; any other value, including one outside the five
        // known ones, reports TRANSACTION_READ_COMMITTED.
        return (TXN_NONE == getTransactionSupport())
            ? Connection.TRANSACTION_NONE : Connection.TRANSACTION_READ_COMMITTED;
    }

    @Override
    public int getDriverMajorVersion()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // No checkParentConnection here, so this works after the connection is closed; the version
        // comes from the DSI driver singleton, and a missing driver or property gives null and so
        // 0. For "02.07.04.1015" the major version is 2, since parseInt drops the leading zero,
        // and the minor version is 7.
        return getVersionPart(getDriverProperty(DRIVER_VERSION_PROPERTY), 0);
    }

    @Override
    public int getDriverMinorVersion()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return getVersionPart(getDriverProperty(DRIVER_VERSION_PROPERTY), 1);
    }

    @Override
    public String getDriverName() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Null when the DSI driver singleton or the property is missing.
        return getDriverProperty(DRIVER_NAME_PROPERTY);
    }

    @Override
    public String getDriverVersion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return getDriverProperty(DRIVER_VERSION_PROPERTY);
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table);
        checkParentConnection();
        return createNullMetaDataResult(MetadataSourceID.FOREIGN_KEYS);
    }

    @Override
    public String getExtraNameCharacters() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // An empty string states that identifiers need no characters beyond those JDBC already
        // allows.
        return "";
    }

    @Override
    public ResultSet getFunctionColumns(
        String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, functionNamePattern, columnNamePattern);
        checkParentConnection();
        // Function columns are always empty here, while getFunctions below asks the data engine
        // with FUNCTIONS_JDBC4.
        return createNullMetaDataResult(MetadataSourceID.FUNCTION_COLUMNS_JDBC4);
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, functionNamePattern);
        checkParentConnection();
        return createMetaDataResult(MetadataSourceID.FUNCTIONS_JDBC4,
            arguments(catalog, schemaPattern, functionNamePattern));
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // The default applies both to an unset property and to one whose Variant holds no string.
        return getStringProperty(IDENTIFIER_QUOTE_CHAR_PROPERTY, "\"");
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table);
        checkParentConnection();
        return createNullMetaDataResult(MetadataSourceID.FOREIGN_KEYS);
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table, unique, approximate);
        checkParentConnection();
        // The unique and approximate flags are only logged; the empty STATISTICS result does not
        // depend on them.
        return createNullMetaDataResult(MetadataSourceID.STATISTICS);
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return JDBC_MAJOR_VERSION;
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // JDBC reads 0 as no limit or unknown; the other fixed 0 limits below mean the same.
        return 0;
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Unlike the fixed limits, this reads the connection property and can throw if the Variant
        // cannot be read as an int.
        return getIntProperty(MAX_CATALOG_NAME_LEN_PROPERTY);
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return getIntProperty(MAX_COLUMN_NAME_LEN_PROPERTY);
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxConnections() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxIndexLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Reuses the general identifier length, so it answers the same as that property, or 0 when
        // it is unset.
        return getIntProperty(MAX_IDENTIFIER_LEN_PROPERTY);
    }

    @Override
    public int getMaxRowSize() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return getIntProperty(MAX_SCHEMA_NAME_LEN_PROPERTY);
    }

    @Override
    public int getMaxStatementLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxStatements() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxTableNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return getIntProperty(MAX_TABLE_NAME_LEN_PROPERTY);
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxUserNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public String getNumericFunctions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return NUMERIC_FUNCTIONS;
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table);
        checkParentConnection();
        // Catalog, schema and table are passed as names, in this order, to the data engine's
        // PRIMARY_KEYS result.
        return createMetaDataResult(MetadataSourceID.PRIMARY_KEYS, arguments(catalog, schema, table));
    }

    @Override
    public ResultSet getProcedureColumns(
        String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, procedureNamePattern, columnNamePattern);
        checkParentConnection();
        // Asked of the data engine with four arguments in parameter order.
        return createMetaDataResult(MetadataSourceID.PROCEDURE_COLUMNS,
            arguments(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
    }

    @Override
    public String getProcedureTerm() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return "procedure";
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, procedureNamePattern);
        checkParentConnection();
        return createMetaDataResult(MetadataSourceID.PROCEDURES,
            arguments(catalog, schemaPattern, procedureNamePattern));
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Matches supportsResultSetHoldability, which accepts only CLOSE_CURSORS_AT_COMMIT.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    public String getSQLKeywords() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // The constant holds keywords beyond SQL:2003, which is what JDBC asks this method for.
        return SQL_KEYWORDS;
    }

    @Override
    public int getSQLStateType() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // sqlStateSQL is the DatabaseMetaData constant saying SQLSTATE codes follow the SQL
        // standard.
        return sqlStateSQL;
    }

    @Override
    public String getSchemaTerm() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return "schema";
    }

    @Override
    public ResultSet getSchemas() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // The no-argument form uses SCHEMA_ONLY with an empty list; the two-argument form below
        // uses CATALOG_SCHEMA_ONLY with catalog and pattern.
        return createMetaDataResult(MetadataSourceID.SCHEMA_ONLY, arguments());
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern);
        checkParentConnection();
        return createMetaDataResult(MetadataSourceID.CATALOG_SCHEMA_ONLY, arguments(catalog, schemaPattern));
    }

    @Override
    public String getSearchStringEscape() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // A single backslash escapes "_" and "%" in the pattern arguments of the catalog calls.
        return "\\";
    }

    @Override
    public String getStringFunctions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return STRING_FUNCTIONS;
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern);
        checkParentConnection();
        // getSuperTables and getSuperTypes answer empty results with their JDBC columns.
        return createNullMetaDataResult(MetadataSourceID.SUPERTABLES);
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, typeNamePattern);
        checkParentConnection();
        return createNullMetaDataResult(MetadataSourceID.SUPERTYPES);
    }

    @Override
    public String getSystemFunctions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return SYSTEM_FUNCTIONS;
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern);
        checkParentConnection();
        return createNullMetaDataResult(MetadataSourceID.TABLE_PRIVILEGES);
    }

    @Override
    public ResultSet getTableTypes() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return createMetaDataResult(MetadataSourceID.TABLETYPE_ONLY, arguments());
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern, types);
        checkParentConnection();
        // Types are joined with commas: {"TABLE", "VIEW"} becomes "TABLE,VIEW"; null stays null,
        // while an empty array becomes "", which the data engine receives as a different value
        // from null.
        return createMetaDataResult(MetadataSourceID.TABLES,
            arguments(catalog, schemaPattern, tableNamePattern, (null == types) ? null : String.join(",", types)));
    }

    @Override
    public String getTimeDateFunctions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return TIME_DATE_FUNCTIONS;
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Type info comes from the data engine, with no arguments.
        return createMetaDataResult(MetadataSourceID.TYPE_INFO, arguments());
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, typeNamePattern, types);
        checkParentConnection();
        // The types array is only logged; the result is empty whatever it holds.
        return createNullMetaDataResult(MetadataSourceID.UDT);
    }

    @Override
    public String getURL() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // The URL is the one the parent connection was created with.
        return m_parentConnection.getURL();
    }

    @Override
    public String getUserName() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Null when the connection has no user name property.
        return getStringProperty(USER_NAME_PROPERTY, null);
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table);
        checkParentConnection();
        return createNullMetaDataResult(MetadataSourceID.SPECIAL_COLUMNS);
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Read as a Y/N flag, so only "Y" or "y" reports read-only.
        return getYesNoProperty(DATA_SOURCE_READ_ONLY_PROPERTY);
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Concatenating NULL with a non-NULL value is reported to yield NULL.
        return true;
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Of the four null-sorting answers only nullsAreSortedLow is true.
        return true;
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Unquoted and quoted identifiers are both reported as stored lower case; the mixed-case
        // and upper-case answers below are false to match.
        return true;
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Of the three ANSI-92 levels only entry level is reported.
        return true;
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Batch updates are reported as supported.
        return true;
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsConvert() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Both supportsConvert forms answer false, whatever the types.
        return false;
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, fromType, toType);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // True only for TXN_ALL; TXN_DML answers supportsDataManipulationTransactionsOnly instead.
        return TXN_ALL == getTransactionSupport();
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return TXN_DML == getTransactionSupport();
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Generated keys are reported as unsupported.
        return false;
    }

    @Override
    public boolean supportsGroupBy() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Multiple open results and multiple result sets are both reported as unsupported.
        return false;
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type, concurrency);
        checkParentConnection();
        // Only the forward-only, read-only pair passes: TYPE_SCROLL_INSENSITIVE with
        // CONCUR_READ_ONLY gives false, as does TYPE_FORWARD_ONLY with CONCUR_UPDATABLE.
        return (ResultSet.TYPE_FORWARD_ONLY == type) && (ResultSet.CONCUR_READ_ONLY == concurrency);
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, holdability);
        checkParentConnection();
        // Agrees with getResultSetHoldability.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT == holdability;
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return ResultSet.TYPE_FORWARD_ONLY == type;
    }

    @Override
    public boolean supportsSavepoints() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Savepoints are reported as unsupported.
        return false;
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Stored procedures are reported as unsupported.
        return false;
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, level);
        checkParentConnection();
        // Compares with getDefaultTransactionIsolation, so with TXN_NONE only TRANSACTION_NONE
        // passes and with any other support value only TRANSACTION_READ_COMMITTED passes; that
        // call logs, checks the connection and reads the property again.
        return level == getDefaultTransactionIsolation();
    }

    @Override
    public boolean supportsTransactions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Any value other than 0 counts as support, including values outside the five known ones.
        return TXN_NONE != getTransactionSupport();
    }

    @Override
    public boolean supportsUnion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsUnionAll() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // usesLocalFilePerTable and usesLocalFiles both answer false.
        return false;
    }

    @Override
    public boolean usesLocalFiles() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    //
    // Helpers.
    //

    /**
     * @param values the arguments of a metadata call.
     * @return them as the list createMetaDataResult takes.
     */
    private static ArrayList<String> arguments(String... values)
    {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList; no values give
        // an empty list, and null values stay as null elements.
        return new ArrayList<String>(Arrays.asList(values));
    }

    /**
     * @param version a version string, e.g. "02.07.04.1015" or "3.5.0".
     * @param index   the index of the number wanted.
     * @return the index-th number of the version, 0 if it has none.
     */
    private static int getVersionPart(String version, int index)
    {
        if (null != version)
        {
            // For "02.07.04.1015" and index 1 the matcher finds "02" at i 0 and "07" at i 1, and
            // parseInt returns 7.
            Matcher matcher = VERSION_PART.matcher(version);
            for (int i = 0; matcher.find(); ++i)
            {
                if (i == index)
                {
                    try
                    {
                        // A digit run too large for an int, such as "99999999999", throws
                        // NumberFormatException and answers 0.
                        return Integer.parseInt(matcher.group());
                    }
                    catch (NumberFormatException e)
                    {
                        return 0;
                    }
                }
            }
        }
        // Reached for a null version or one with too few numbers: "3" with index 1 answers 0.
        return 0;
    }

    /**
     * @param key a driver property key.
     * @return the property as a string, null if unset.
     */
    private static String getDriverProperty(int key)
    {
        // The DSI driver singleton is null until the DSI driver is created, and then this answers
        // null.
        IDriver driver = DSIDriverSingleton.getInstance();
        Variant value = (null == driver) ? null : driver.getProperty(key);
        return (null == value) ? null : value.getString();
    }

    /**
     * @param key          a connection property key.
     * @param defaultValue the answer when the property is unset.
     * @return the property as a string.
     */
    private String getStringProperty(int key, String defaultValue)
    {
        // The DSI connection is asked on each call; nothing is cached, so a property change shows
        // up in the next answer.
        Variant value = m_parentConnection.getConnection().getProperty(key);
        // A missing Variant and a Variant without a string both give the default.
        return ((null == value) || (null == value.getString())) ? defaultValue : value.getString();
    }

    /**
     * @param key a connection property key holding "Y" or "N".
     * @return true if the property is "Y".
     */
    private boolean getYesNoProperty(int key)
    {
        // "y" also counts as yes; any other value, and an unset property through the "N" default,
        // gives false.
        return "Y".equalsIgnoreCase(getStringProperty(key, "N"));
    }

    /**
     * @param key a connection property key holding a number (or a character counted by its code).
     * @return the number, 0 (no limit or unknown) if unset.
     * @throws SQLException if the property is not a number.
     */
    private int getIntProperty(int key) throws SQLException
    {
        Variant value = m_parentConnection.getConnection().getProperty(key);
        try
        {
            // An unset property gives 0; a Variant that cannot be read as an int throws, and the
            // error is converted below.
            return (null == value) ? 0 : value.getInt();
        }
        catch (Exception e)
        {
            // Any exception from reading the Variant becomes an SQLException with this metadata's
            // listener and logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @return the transaction support of the connection: TXN_NONE, TXN_DML, TXN_ALL, TXN_DDL_COMMIT or
     *         TXN_DDL_IGNORE.
     * @throws SQLException if the property is not a number.
     */
    private int getTransactionSupport() throws SQLException
    {
        // Read again on each call, so the transaction answers follow the current property value.
        return getIntProperty(TRANSACTION_SUPPORT_PROPERTY);
    }
}
