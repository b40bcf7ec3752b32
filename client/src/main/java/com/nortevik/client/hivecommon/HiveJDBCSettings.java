package com.nortevik.client.hivecommon;

import com.nortevik.client.hivecommon.api.SSOSAMLSettings;
import com.nortevik.client.hivecommon.api.TEHTTPSettings;
import com.nortevik.client.hivecommon.api.ZookeeperSettings;
import com.nortevik.client.jdbc.common.CustomNetworkHooksSettings;
import com.nortevik.client.jdbc.common.OAuthSettings;
import com.nortevik.client.jdbc.common.ProxySettings;
import com.nortevik.client.jdbc.common.SSLSettings;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TProtocolVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ietf.jgss.GSSCredential;

/**
 * This class stores various parameters to be used for hive connection.
 */
public class HiveJDBCSettings
{
    // If true, the API call is added to TTransportException messages.
    public boolean m_addApiCallToTTransportExceptionMessage = true;

    /**
     * Every field is public and mutable, and this class neither validates nor synchronizes them.
     * Fields without an initializer start as null, 0 or false until a caller assigns them.
     */
    public String m_host;

    public int m_port;

    public int m_timeout;

    public int m_rowsFetchedPerBlock;

    /**
     * As a short, this is limited to 32767.
     */
    public short m_stringColumnSize;

    public int m_asyncExecPollInterval; // Time to wait between async execute polls

    /**
     * Enum-typed settings are null until assigned, so switch or equals calls on them need a value
     * first.
     */
    public HiveServerType m_hiveServerType;

    public AuthMech m_authMech;

    public String m_username;

    public String m_password;

    public String m_krbRealm;

    public String m_krbServiceName;

    public String m_krbHostFQDN;

    public KrbAuthType m_krbAuthType;

    public boolean m_useNativeQuery;

    public String m_connDBType;

    public String m_catalog;

    public String m_Schema;

    // Delegation UID
    public String m_delegationUID;

    // Platform default UID
    public String m_platformDefaultUID;

    // Platform delegation UID property key
    public String m_platformDelegationUIDPropertyKey;

    public String m_dbmsName;

    //platform specific catalog name to be used
    public String m_platformCatalog;

    //platform specific utility functions object to be used
    public IServerVersionUtils m_platformVersionUtils;

    //server version attribute
    public IServerVersion m_serverVersion;

    // String representation of server version
    public String m_strServerVersion;

    // true if server version has been set explicitly
    public boolean m_serverVersionSetByUser = false;

    /*
     * decimal column scale if not correctly returned by the server
     */
    public short m_decimalColumnScale;

    /**
     * Map catalog to schema or vice versa if property specified
     */
    public boolean m_switchCataANDSchema;

    /*
     * preparedStatement getMetadata() method will return a resultSet with no row if property set to true
     */
    public boolean m_preparedStmtGetMetadataLimitZero;

    //column name alias case. LOWERCASE, PRESERVE_CASE, SERVER_DETERMINED
    public HiveJDBCCasePreservingAlias m_columnNameAliaseCase;

    //push down filters for catalogFunction calls
    public boolean m_pushdownCatalogFunctionFilters;

    //Specifies the transport used for communication - Binary, HTTP.
    public TransportMode m_transportMode;

    public String m_httpPath;

    //Indicate if optimizedInsert is being used.
    public boolean m_optimizedInsert;

    //Indicate if need to strip Catalog name
    public boolean m_stripCatalogName;

    // Flag that indicates whether time only timestamps are supported.
    public boolean m_supportTimeOnlyTimestamp;
    /**
     * This is a separate flag from m_supportTimeOnlyTimestamp; nothing here ties the two together.
     */
    public boolean m_useCustomTimestampConverter;

    /**
     * This is null unless a credential is assigned.
     */
    public GSSCredential m_userGSSCredential;

    // Specifies the index for the table name column for a getTables call.
    public int m_tableNameColIndex;

    // Specifies the index for the temporary information for a getTables call.
    public int m_isTemporaryColIndex;

    /**
     * The time to wait for the end of fetching on statement close
     */
    public long m_fetchEndWaitTime;

    public boolean m_useCustomCoercionMap;

    public boolean m_automaticColumnRename;

    public boolean m_hiveAsyncQueryTest;

    // Delegation Token
    public String m_delegationToken;

    // Determines if the driver should skip intermediate DB calls during the initial connect sequence
    public boolean m_fastConnect;

    /**
     * Both lists stay null until assigned, so check for null before iterating.
     */
    public List<String> m_nonSSPs;

    public List<String> m_nonSSPPrefixes;

    // Set to true after connection is successful, so that socket timeouts
    // after a successful connection are handled separately.
    public boolean m_socketTimeoutAfterConnected;

    // Definition: How to discover zookeeper end points
    public ServiceDiscoveryMode m_serviceDiscoveryMode;

    // for SDE, list of zookeeper end points
    public String[] m_serviceDiscoveryEndpoints;

    // AOSS socket timeout
    public int m_AOSSSocketTimeout;

    // Authorization Mechanism for AOSS Role
    public AuthMech m_AOSS_authMech;

    // AOSS password
    public String m_AOSS_password;

    // AOSS SSLSettings
    public SSLSettings m_AOSS_SSLSettings;

    // AOSS username
    public String m_AOSS_username;

    //Settings for server side SSL connection
    public SSLSettings m_serverSSLSettings;

    // Server side property values
    public Map<String, String> m_sspValues;

    // Enable apply ssp with queries
    public boolean m_applySSPWithQueries;

    // Bypass checks when applying SSP with queries flag.
    public boolean m_bypassChecksForSSPWithQueries;

    //set to true if string is to be cast upon insert
    public boolean m_castStringLiteralForInsert;

    //set to true if string parameters are to be cast upon insert
    public boolean m_castStringParamsForInsert;

    // Force SSL even with HTTP path
    public boolean m_forceSSL;

    // Custom network hooks settings
    public CustomNetworkHooksSettings m_customNetworkHooksSettings;

    // OAuth 2.0 specific settings
    public OAuthSettings m_oAuthSettings;

    // Path to jaas configuration structure for Kerberos authentication
    public String m_krbJaasConfigFile;

    // true if the driver should use a resolved hostname
    // instead of a CNAME during Kerberos auth
    public boolean m_useResolvedHostname ;

    /**
     * Boolean settings without an initializer default to false.
     */
    public boolean m_renameJoinColumn;

    public boolean m_disableTranslatedToOriginalQueryFallback;

    // HTTPSettings custom headers
    public TEHTTPSettings m_thriftHTTPSettings;
    
    // enable direct result feature
    public boolean m_enableDirectResults;

    /**
     * This is null until assigned. It is independent of the highest client protocol reported by
     * the version utilities.
     */
    public TProtocolVersion m_protocolVersion;

    public boolean m_getTablesWithQuery;

    public boolean m_getSchemasWithQuery;

    public boolean m_getColumnsWithQuery;

    public boolean m_mapEmptyTableTypeToTable;

    public boolean m_enableArrow;

    // Max bytes per arrow fetch
    public long m_arrowMaxBytesPerFetch;

    // Control if catalog restrictions are converted to upper case
    public boolean m_convertCatlogRestrictionToUpperCase;

    // Control if arrow timestamp type is returned as string from server
    public boolean m_arrowTimestampAsString;

    /**
     * Both result-set flags default to false.
     */
    public boolean m_cteQueryResultSet;

    public boolean m_setKeyValueQueryResultSet;

    //Control if UNION is converted to UNION ALL
    public boolean m_convertUnionToUnionAll;

    // Proxy related settings
    public ProxySettings m_proxySettings;

    // Flag to decide whether or not to let setFetchSize to take precedence
    public boolean m_setFetchSizeTakesPrecedence;
    
    /**
     * This is a test-only switch and defaults to false.
     */
    public boolean m_enableSetFetchSizeTesting;
    
    //No of rows expected to be returned in each FetchResult request - used for testing
    public int m_expectedFetchSize;
    
    //HttpRetry types supported
    public ArrayList<HttpRetryType> m_supportedHttpRetryType;
    
    //Suppport default orderby clause in the server
    public boolean m_supportsDefaultOrderBy;
    
    // Converts all the result set column names to upper case.
    public boolean m_upperCaseResultSetColName;
    
    // Size of binary columns value.
    public int m_binaryColumnSize;
    
    /**
     * This defaults to false and is not updated by this class.
     */
    public boolean m_isConnAlive;

    // Zookeeper authentication
    public ZookeeperSettings m_zookeeperSettings;

    // SSO authentication
    public SSOSAMLSettings m_ssoSamlSettings;
    
    // Whether DML results are supported
    public boolean m_supportsDMLResults;
    
    // get number of rows effected for supported DML commands
    public boolean m_supportsNumRowsModified;

    // If true, statements that are not recognized as queries return a query result
    public boolean m_unrecognizedStmtReturnsQueryResult;

    // Flag used to indicate that the connection gets a correct hasMoreRows from
    // the server
    // as part of FetchResult response
    public Boolean m_isServerReturnsCorrectHasMoreRows;

    // enable is_qualifier_type_returned testing
    public boolean m_enableIsQualifierTypeReturnedTesting;

    // Flag used to indicate that the connection gets a correct nullability from
    // the server
    // as part of FetchResult response
    public Boolean m_isServerReturnsCorrectNullability;

    /**
     * This is a Boolean wrapper, not a primitive, so it starts as null. Unboxing it without a null
     * check throws NullPointerException, and null can mark "not set".
     */
    public Boolean m_reportCharAndVarcharSupportForSpark;

    public boolean m_reportGetFunctionsApiCallSupport;

    /**
     * This is a Boolean wrapper that starts as null, like the other wrapper flags.
     */
    public Boolean m_testSensitiveDataInSsp;

    /**
     * This is held as a single String rather than a list.
     */
    public String m_sensitiveKeysInSsp;

    // Setting flag to cast empty string insert for specific datatypes
    public boolean m_castEmptyStringsForInsert;

    // Settings for downloadable query results
    public DownloadableResultSettings m_downloadableResultSettings = new DownloadableResultSettings();

    // Flag to indicate if to send heart beat or not
    public boolean m_isEnableHeartBeat;

    // Time interval at which heart beat command is expected to be sent.
    public int m_heartBeatInterval;

	// pass maximum protocol version supported by driver
    public boolean m_isPassMaxProtocolVerInOpenSessionReq;

    // enable LZ4 compression for query result download
    public boolean m_isEnableQueryResultLZ4Compression;
    /**
     * Three flags are declared on one line, and all default to false.
     */
    public boolean m_enableCloudFetchUrlLogging, m_enableCloudFetchErrorTesting, m_enableAdditionalHttpHeadersForCloudFetch;
    /**
     * This is null until assigned.
     */
    public List<String> m_stagingAllowedLocalPaths;

    // flag indicate that server supports namespaces
    public boolean m_isServerSupportsNamespace;

    // flag to request enabling multi-catalog support
    public boolean m_requestEnableMultiCatalog = true;

    // flag to indicate if multi-catalog support is enabled
    public boolean m_enableMultiCatalog;

    /**
     * The defaults differ on purpose: setting a catalog does not run a SET query unless enabled,
     * while setting a schema does by default.
     */
    public boolean m_executeSetQueryOnSetCatalogCall;

    public boolean m_executeSetQueryOnSetSchemaCall = true;

    /**
     * This defaults to false, which is the same as "not set by the user".
     */
    public boolean m_catalogSetByUser;

    public boolean m_acceptEmptyStringAsCatalog;

    public boolean m_authMechSpecifiedByUser;

    public boolean m_convertSyntheticCatalogToNullForCatalogFunc;

    public boolean m_convertSyntheticCatalogToCurrCatalogForQuery;

    public boolean m_forceCurrentCatalogOnlyForCatalogFunc;

    public boolean m_trackCatalogFromQueries;

    public String m_databricksCatalogSSP;

    /**
     * Both are Boolean wrappers starting as null. Unbox them only after a null check.
     */
    public Boolean m_useLegacyCatalogRemovalLogic;

    public Boolean m_enableCatalogRemovalForTest;

    public boolean m_isSparkLivyServer;

    public List<String> m_nonRowcountQueryPrefixes;

    /**
     * This int is kept alongside the boolean m_useNativeQuery, and nothing here keeps the two
     * consistent.
     */
    public int m_useNativeQueryVal;

    /*
        m_globalTempCatalog is used to determine if a catalog returned from the server should be treated as a synthetic empty catalog.
    */
    public String m_globalTempCatalog = "";


    /*
        m_useSqlStateFromServer indicates if we should read the SQL state for a query from server or determine it on driver.
    */
    public Boolean m_useSqlStateFromServer;
    /**
     * This is null until assigned.
     */
    public com.nortevik.client.jdbc.common.CommonTestProperty m_commonTestProperty;
    /**
     * These are two flags on one line, both false by default.
     */
    public boolean m_suppressWarningsAsDebugLog, m_enableTestOverrideAuthorizationUrl;
    public boolean m_enableTelemetry;
    /**
     * These are two counters on one line, both 0 until configured.
     */
    public int m_telemetryBatchSize, m_telemetryTimer;
}
