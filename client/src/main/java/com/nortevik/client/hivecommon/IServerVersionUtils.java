package com.nortevik.client.hivecommon;

import com.nortevik.client.jdbc.common.OAuthFlow;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TProtocolVersion;
import com.nortevik.client.support.ILogger;

/**
 * Provides server specific behavior.
 */
public interface IServerVersionUtils {
    /**
     * Whether the given server version supports the V3 protocol.
     */
    boolean supportsV3Protocol(IServerVersion serverVerison);

    /**
     * Whether the given server version supports the V6 protocol.
     */
    boolean supportsV6Protocol(IServerVersion serverVerison);

    /**
     * Whether the given server version supports the V8 protocol.
     */
    boolean supportsV8Protocol(IServerVersion serverVerison);

    /**
     * The highest server version that the server utils supports.
     * @return Returns the highest supported version.
     */
    IServerVersion getHighestServerVersion();

    /**
     * Parses the server version to an IServerVersion enum instance.
     *
     * @param serverVersion The server version in string format.
     * @return The parsed server version into the enum IServerVersion.
     */
    IServerVersion parseServerVersion(String serverVersion);

    /**
     * Parses the server version string as parseServerVersion(String) does, with a logger supplied
     * by the caller.
     */
    IServerVersion parseServerVersion(String serverVersion, ILogger log);

    /**
     * The protocol version that the client supports.
     * @return the highest protocol version supported by the client.
     */
    TProtocolVersion getHighestClientProtocol();

    /**
     * The supported protocol.
     * @param protocol To check support for.
     * @return If the protocol is supported by this driver.
     */
    boolean isSupportedProtocol(TProtocolVersion protocol);

    /**
     * Resolves the AuthMech to be used when none is explicitly requested by the user.
     * @return - The auth mech to use.
     */
    AuthMech resolveDefaultAuthMech(HiveJDBCSettings settings);

    /**
     * Check if the given server version has the data member "serverProtocolVersion" set.
     * @return - If the field is set.
     */
    boolean isServerVersionSet(IServerVersion serverVersion);

    /**
     * Whether or not we're able to push-down catalog filter.
     */
    boolean supportPushdownCatalogFilter(IServerVersion serverVersion);

    /**
     * Whether or not the server supports generating complex data types in the results.
     */
    boolean supportsComplexTypesInResults();
    
    /**
     * Defines the server's table name column's index.
     */
    int getTableNameColIndex(IServerVersion serverVersion);

    /**
     * Defines the server's istemporary column's index.
     */
    int getIsTemporaryColIndex(IServerVersion serverVersion);

    /**
     * Handles back-ticked aliases in the given query for the server.
     */
    String supportsBackTickedAliases(IServerVersion serverVersion, String originalQuery);

    /**
     * Check if the given server version support describe table.
     */
    boolean supportsDescribeTable(IServerVersion serverVersion);

    /**
     * Check if the Get Columns calls the server's getColumns API or issues a Select query to fetch the column information.
     */
    boolean supportsGetColumnsAPI(IServerVersion serverVersion);

    /**
     * Whether the nullability reported by the server's getColumns API can be used.
     */
    boolean supportsGetColumnsAPINullability(IServerVersion serverVersion);

    /**
     * Whether the server supports aliasing a column name inside a scalar function.
     */
    boolean supportsAliasingInScalarFun(IServerVersion serverVersion);

    /**
     * Whether the given server version has an issue with NULL-typed columns in metadata results.
     * It is asked separately from hasIssueWithNullTypeData so metadata and row data can be treated
     * differently.
     */
    boolean hasIssueWithNullTypeMetadata(IServerVersion serverVersion);

    /**
     * Whether the given server version has an issue with NULL-typed columns in row data.
     */
    boolean hasIssueWithNullTypeData(IServerVersion serverVersion);

    /**
     * Whether or not the server supports asynchronous operations.
     */
    boolean supportsAsynchronousOperations(IServerVersion serverVersion);

    /**
     * Whether or not a parameterized type CHAR is supported by the server.
     * @return The supported status.
     */
    boolean supportsTypeChar(HiveJDBCSettings settings);
    /**
     * Whether or not a parameterized type VARCHAR is supported by the server.
     * @return The supported status.
     */
    boolean supportsTypeVarchar(HiveJDBCSettings settings);
    /**
     * Whether or not the server sends CHAR in responses.
     * @return The supported status.
     */
    boolean reportsTypeChar(HiveJDBCSettings settings);
    /**
     * Whether or not the server sends VARCHAR in responses.
     * @return The supported status.
     */
    boolean reportsTypeVarchar(HiveJDBCSettings settings);

    /**
     * Whether or not the server returns character length stored in a custom field 'Character_Maximum_Length' of thrift column description.
     * @return The supported status.
     */
    boolean supportsCharLength(IServerVersion serverVersion);

    /**
     * Whether or not the server returns varchar length stored in a custom field 'Character_Maximum_Length' of thrift column description.
     * @return The supported status.
     */
    boolean supportsVarcharLength(IServerVersion serverVersion);

    /**
     * Whether or not the server returns decimal precision and scale stored in a custom field 'Precision' and 'Scale' of thrift column description.
     * @return The supported status.
     */
    boolean supportsDecimalPrecisionAndScale(IServerVersion serverVersion);


    /**
     * Return the default OAuth flow for the server.
     */
    OAuthFlow getDefaultOAuthFlow();

    /**
     * This should only return true or false based only on the server's capabilities.
     */
    boolean supportsHttp(AuthMech authMech);
    /**
     * Whether the server accepts the given authentication mechanism. supportsHttp and
     * sendUidViaOpenSessionReq are also answered per mechanism.
     */
    boolean supportsAuthMech(AuthMech authMech);
    /**
     * Whether, for the given authentication mechanism, the UID is sent in the open session
     * request.
     */
    boolean sendUidViaOpenSessionReq(AuthMech authMech);
    /**
     * Does server support the protocol version being unset in open session request.
     * @return The supported status.
     */
    boolean supportsUnsetClientProtocol();
    /**
     * Whether or not type TIMESTAMP is supported.
     * @return The supported status.
     */
    boolean supportsTypeTimestamp(IServerVersion serverVersion);
    /**
     * Whether or not type Real is supported.
     * @return The supported status.
     */
    boolean supportSTypeReal(IServerVersion serverVersion);

    /**
     * Whether or not type Date is supported.
     * @return The supported status.
     */
    boolean supportsTypeDate(IServerVersion serverVersion);
    /**
     * Whether or not type Decimal is supported.
     * @return The supported status.
     */
    boolean supportsTypeDecimal(IServerVersion serverVersion);
    /**
     * Whether or not type Binary is supported.
     * @return The supported status.
     */
    boolean supportsTypeBinary(IServerVersion serverVersion);

    /**
     * Whether the given server version supports nested types such as ARRAY, MAP and STRUCT.
     * DataTypeUtilities uses it in two places. createColumn keeps a nested VARCHAR column's full
     * type name. mapHiveTypeNameToSqltype maps a name by the text before its first "<".
     */
    boolean supportsNestedDataTypes(IServerVersion serverVersion);
    /**
     * Whether the given server version supports UNIONTYPE columns. In createColumn, either this or
     * supportsNestedDataTypes is enough to keep a nested type name whole instead of parsing it as
     * VARCHAR(n).
     */
    boolean supportsUnionDataTypes(IServerVersion serverVersion);

    /**
     * Support INSERT/UPDATE/DELETE statement
     */
    boolean supportsDMLstatement(IServerVersion serverVersion);

    /*
     * Whether a join without OUTER specified is treated as the default outer join.
     */
    boolean hqlSupportsDefaultOuterJoin(IServerVersion serverVersion);

    /*
     * Whether aggregate column aliases may be used in order by.
     */
    boolean hqlSupportsDefaultOrderBy(IServerVersion serverVersion);


    /**
     * Whether I16Buffer should be used for the smallint data type.
     */
    boolean supportI16BufferForSmallInt(IServerVersion serverVersion);

    /**
     * Whether the server's getTables API may be used for the given server version, as
     * supportsGetColumnsAPI decides for columns.
     */
    boolean supportsGetTablesAPI(IServerVersion serverVersion);

    /**
     * Whether the server's getSchemas API may be used for the given server version.
     */
    boolean supportsGetSchemasAPI(IServerVersion serverVersion);
    /**
     * Flag for enabling insert optimization when the destination table
     * only has one column.
     */
    boolean needsInsertOptimization(IServerVersion serverVersion);

    /**
     * Flag for enabling casting of column type for column types that need it.
     */
    boolean needsColumnTypeCastForInsert(IServerVersion serverVersion);

    /**
     * Whether the case of column aliases is preserved.
     */
    boolean preservesAliasCase(HiveJDBCSettings settings);

    /**
     * Whether query comment hints are supported.
     */

    boolean supportsQueryCommentHints(IServerVersion serverVersion);

    /**
     * Flag to bypass the "SELECT LIMIT 0" optimization for simple queries.
     */

    boolean isDisableLimitZeroForSimpleQuery();

    /**
     * Whether the getTables API returns comments.
     */
    boolean supportsGetTablesAPIComments(IServerVersion serverVersion);

    /**
     * Whether the server returns data for insert/delete.
     */
    boolean supportsDMLResults();

    /**
     * Whether the given server version reports type names in qualified form.
     */
    boolean supportsQualifiedTypeNames(IServerVersion serverVersion);

    /**
     * Whether or not the server supports time only timestamps.
     */
    boolean supportsTimeOnlyTimestamp(IServerVersion serverVersion);

    /**
     * Whether or not the server supports date only timestamps.
     */
    boolean supportsDateOnlyTimestamp(IServerVersion serverVersion);

    /**
     * Whether or not the server supports New Line Character.
     */
    boolean supportsNewLineCharacter(IServerVersion serverVersion);

    /**
     * Whether or not the server supports the left function.
     */
    boolean supportsLeftFunction(IServerVersion serverVersion);

    /**
     * Whether or not the server supports the MonthName function.
     */
    boolean supportsMonthNameFunction(IServerVersion serverVersion);

    /**
     * Whether or not the server supports Quarter function.
     */
    boolean supportsQuarterFunction(IServerVersion serverVersion);

    /**
     * Whether or not the server supports the right function.
     */
    boolean supportsRightFunction(IServerVersion serverVersion);

    /**
     * Whether or not the server supports Week function.
     */
    boolean supportsWeekFunction(IServerVersion serverVersion);

    /** Whether the server reports NULL columns with their own type name (VOID). */
    boolean supportsTypeVoid(HiveJDBCSettings settings);

    /** Whether a type name the driver does not know is reported as VARCHAR rather than an error. */
    boolean shouldMapUnknownTypeToVarchar(HiveJDBCSettings settings);
}
