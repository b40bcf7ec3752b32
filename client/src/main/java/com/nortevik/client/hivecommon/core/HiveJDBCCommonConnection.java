/*
 * Turns a JDBC connection-settings map into a HiveJDBCSettings object and opens a Hive client with
 * it. establishConnection fills in defaults and reads each recognized key in a fixed order, since
 * several reads depend on values read before them. It records every handled key in
 * m_definedSettings, and initializeSSPMap then treats each remaining key as a server-side
 * property. connectToServer builds the IHiveClient through the driver's factory and fits the
 * socket timeout to the login timeout; configureSettingsAfterEstablishConnection then reads the
 * settings that need the live client or the resolved server version. Subclasses plug in through
 * hooks called at fixed points, and statements share this connection's request map, settings,
 * client and thread pool.
 */
package com.nortevik.client.hivecommon.core;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.core.impl.DSILogger;
import com.nortevik.client.dsi.core.interfaces.IEnvironment;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.core.utilities.ClientInfoData;
import com.nortevik.client.dsi.core.utilities.ConnSettingRequestMap;
import com.nortevik.client.dsi.core.utilities.ConnSettingResponseMap;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.dsi.exceptions.BadAuthException;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.hivecommon.AuthMech;
import com.nortevik.client.hivecommon.BrandingPreferences;
import com.nortevik.client.hivecommon.DatabaseMetadataInfo;
import com.nortevik.client.hivecommon.HiveCommonJDBC;
import com.nortevik.client.hivecommon.HiveJDBCCasePreservingAlias;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.HiveServerType;
import com.nortevik.client.hivecommon.KrbAuthType;
import com.nortevik.client.hivecommon.ServiceDiscoveryMode;
import com.nortevik.client.hivecommon.TransportMode;
import com.nortevik.client.hivecommon.api.HS2Client;
import com.nortevik.client.hivecommon.api.IHiveClient;
import com.nortevik.client.hivecommon.api.IHiveClientFactory;
import com.nortevik.client.hivecommon.api.SSOSAMLSettings;
import com.nortevik.client.hivecommon.api.TEHTTPSettings;
import com.nortevik.client.hivecommon.api.ZookeeperSettings;
import com.nortevik.client.hivecommon.dataengine.HiveJDBCDataEngine;
import com.nortevik.client.hivecommon.dataengine.IHiveCustomScalarFnFactory;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.hivecommon.utils.HiveCommonConnectionUtils;
import com.nortevik.client.hivecommon.utils.HiveCommonGSSCredentialMap;
import com.nortevik.client.hivecommon.utils.HiveCommonQueryTranslationUtils;
import com.nortevik.client.jdbc.common.CommonCoreUtils;
import com.nortevik.client.jdbc.common.CustomNetworkHooksSettings;
import com.nortevik.client.jdbc.common.OAuthFlow;
import com.nortevik.client.jdbc.common.OAuthSettings;
import com.nortevik.client.jdbc.common.ProductInfoHandler;
import com.nortevik.client.jdbc.common.ProxySettings;
import com.nortevik.client.jdbc.common.SSLSettings;
import com.nortevik.client.jdbc.core.DSConnectionUtils;
import com.nortevik.client.jdbc.core.LoginTimeoutConnection;
import com.nortevik.client.jdbc.exceptions.CommonJDBCMessageKey;
import com.nortevik.client.jdbc.utils.ParseQueryUtils;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TProtocolVersion;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogLevel;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;
import com.nortevik.client.support.exceptions.ClientInfoException;
import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.ietf.jgss.GSSCredential;

/**
 * Common abstract base class for all the drivers which extend the Hive Common driver code.
 * All the common functions for the drivers are implemented here
 */
public abstract class HiveJDBCCommonConnection extends LoginTimeoutConnection
{
    /**
     * Put into the Auth_AccessToken client-info entry in setOAuthProperties in place of the real
     * token when masking is on, so reading client info does not reveal the token.
     */
    private final static String MASKED_FIELD_VAL = "****";
    /**
     * Key prefix passed to DSConnectionUtils.readSSLSettings and addSslPropertiesToDefinedSettings
     * for the server's own SSL keys; the AOSS and OAuth SSL keys use AOSS_PREFIX and "OAuth_"
     * instead.
     */
    private final static String NO_PROP_KEY_PREFIX = "";
    
    /** Default timeout in milliseconds.
     * 
     *  <p> Used as the socket timeout for test connections when no login timeout is given.
     */
    public final static int DEFAULT_CONNECTION_TIMEOUT = 30000; //in milliseconds

    /**
     * Prepended to UID, PWD and SSL key names for the AOSS discovery endpoint, so AOSS_UID and
     * AOSS_PWD are read separately from the server's UID and PWD.
     */
    private static final String AOSS_PREFIX = "AOSS_";

    /**
     * Default passed to readOptionalPositiveLongSetting for MaxBytesPerFetchRequest; it is read
     * only when Arrow is enabled, so with Arrow off the value stays at the 0 set at the start of
     * establishConnection.
     */
    private final static long DEFAULT_ARROW_FETCH_MAX_BYTES = 300000000L;
    /**
     * Floor for the Arrow byte limit: a MaxBytesPerFetchRequest of 1000000 is raised to 5000000,
     * while 400000000 is kept as given.
     */
    private final static long MIN_ARROW_FETCH_MAX_BYTES = 5000000L;

    /**
     * The parsed Java major version is compared against this; anything above 8 turns on the Netty
     * reflection system property when ArrowNettyReflectionProperty is not given.
     */
    private final static int JDK_8_MAJOR_VER = 8;

    /**
     * Default for FetchHeartbeatInterval, handed to readOptionalPositiveIntegerSetting, which
     * supplies it when the key is absent.
     */
    private final static int DEFAULT_HEART_BEAT_INTERVAL = 30000;

    /*
     * When parsing connection settings, it's sometimes necessary to supply more than one
     * value. When reading a connection setting, the first element always indicates whether
     * the setting was successfully read, and the second element always stores the value
     * after reading/parsing the setting.
     */
    private static final int CONN_SETTING_WAS_READ_IDX = 0;
    /**
     * Both indices are used at ApplySSPWithQueries, where "was the key given with 0 or 1" feeds
     * the bypass flag and the parsed value feeds the apply flag.
     */
    private static final int CONN_SETTING_VALUE_IDX = 1;
	
    /** Counter used to assign IDs to connections.
     * 
     *  <p> This is used to make connection logs unique. 
     */
    protected static int s_connectionID = 0;

	/**
     * Lock object used to synchronize access to the logger.
     */
    protected static Object s_loggerLock = new Object();
    
    /**
     * The connection logger.
     */
    protected ILogger m_log;
    
    /**
     * The settings for this connection.
     */
    protected HiveJDBCSettings m_settings;
    
    /**
     * Reference to the Hive client implementation.
     */
    protected IHiveClient m_hiveClient;
    
    /**
     * Thread pool for asynchronous requests 
     */
    private ExecutorService m_threadPool;

	/**
	 * Set by establishConnection to the caller's map and passed unchanged to each
	 * HiveJDBCStatement; it is null until establishConnection runs, so createStatement before that
	 * hands statements a null map.
	 */
	private ConnSettingRequestMap m_requestMap;

	/**
	 * True only while the AuthMech value parsed to a known mechanism and was kept; rectifyAuthMech
	 * and the fallback paths clear it. It decides whether UID and PWD are read as required
	 * settings or given "anonymous" defaults.
	 */
	private boolean m_authMechSpecifiedByUser = false;
	/**
	 * Set when transportMode is http, binary or sasl and cleared for any other value; when set,
	 * rectifyAuthMech checks the auth mech against the chosen transport instead of moving the
	 * transport to BINARY.
	 */
	private boolean m_transportModeSpecifiedByUser = false;

	/**
	 * Read by rectifyAuthMech: when the transport was not given by the user, UIDPWD switches the
	 * connection to BINARY only if this is false. It starts true and this class does not assign it
	 * again.
	 */
	private boolean m_useSasl = true;

	/**
     * A map containing all defined connection settings.
     */
    protected Map<String, Boolean> m_definedSettings = new TreeMap<String, Boolean>(String.CASE_INSENSITIVE_ORDER);

    /** Factory used to create connections. */
    protected IHiveClientFactory m_factory;
    
    /**
     * Default constructor required by base class; does minimal initialization of 
     * member variables.
     */
	protected HiveJDBCCommonConnection(IEnvironment environment) throws ErrorException {
        // The base constructor runs first, so setDefaultProperties can call setProperty on an
        // initialized DSI connection; the thread pool and factory do not exist yet while it runs.
        super(environment);
        // Any failure here surfaces as CONN_DEFAULT_PROP_SETTING_ERR and aborts construction
        // before the pool is created.
        setDefaultProperties();
        
        /* Unlike some other thread pool executor implementations, this one starts a new
         * thread when a job is queued only if there are fewer than corePoolSize threads running.
         * Otherwise, it queues the job expecting that a thread will become available. So 
         * to quickly start new threads when necessary and allow a very large number of threads
         * to be started on-demand when needed, we set corePoolSize to zero, and maxPoolSize to 
         * infinity.
         */
        m_threadPool = new ThreadPoolExecutorExt(0,
                Integer.MAX_VALUE,
            60L, 
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

        // Casts the driver singleton without an instanceof check, unlike setDefaultProperties; if
        // the singleton is not a HiveJDBCCommonDriver the cast throws ClassCastException and no
        // connection object is produced.
        m_factory = ((HiveJDBCCommonDriver) DSIDriverSingleton.getInstance()).getClientFactory();    
    }

    /**
     * Works only when the current client is an HS2Client; an ErrorException from the client is
     * passed on unchanged, any other exception is wrapped with its message and the token as
     * parameters.
     */
    public void cancelDelegationToken(String delegationToken) throws ErrorException {
    	// Confirm that the IHiveClient implementation supports this method
        if (m_hiveClient instanceof HS2Client) {
            try {
                ((HS2Client)m_hiveClient).cancelDelegationToken(delegationToken);
            } 
            catch (ErrorException e) {
                throw e;
            } 
            catch (Exception e) {
                // The cause is attached so the original client exception stays visible under
                // CANCEL_DELEGATION_TOKEN_ERR.
                ErrorException ex = 
                    HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CANCEL_DELEGATION_TOKEN_ERR.name(), 
                    		new String[]{e.getMessage(), delegationToken});
                ex.initCause(e);
                throw ex;
            }
        } 
        else {
            // Also reached before connectToServer has run, because instanceof on a null
            // m_hiveClient is false.
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(), "cancelDelegationToken");
        }
    }

    /* (non-Javadoc)
     * @see com.nortevik.client.dsi.core.impl.DSIConnection#close()
     */
    @Override
    public void close() {
    	// Closing only stops the pool; the Hive client is torn down separately through disconnect.
    	LogUtilities.logFunctionEntrance(getConnectionLog());
    	// shutdown stops new tasks from being accepted but lets queued and running async requests
    	// finish; it does not wait for them.
    	m_threadPool.shutdown();
    }

    /* (non-Javadoc)
     * @see com.nortevik.client.dsi.core.interfaces.IConnection#createStatement()
     */
    @Override
    public IStatement createStatement() throws ErrorException {
    	LogUtilities.logFunctionEntrance(getConnectionLog());
        // Each statement receives this connection and the same request map reference kept by
        // establishConnection, not a copy.
        return new HiveJDBCStatement(this,
            m_requestMap);
    }

    /* (non-Javadoc)
     * @see com.nortevik.client.dsi.core.impl.DSIConnection#disconnect()
     */
    @Override
    public void disconnect() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        // m_hiveClient stays null if establishConnection failed before connectToServer created it,
        // so disconnect on such a connection does nothing.
        if (null != m_hiveClient) {
            m_hiveClient.disconnect();
        }
    }

	/**
	 * Runs the whole connection setup in four phases: defaults and subclass defaults, reading
	 * every setting in order, computing SSPs, then connecting and reading post-connect settings.
	 * The order matters: for example, StripCatalogName depends on UseNativeQuery,
	 * ExpectedFetchSize defaults to RowsFetchedPerBlock, and KrbHostFQDN uses the host set by
	 * service-discovery reading.
	 */
	@Override
	public void establishConnection(ConnSettingRequestMap connectionSettings,
			int loginTimeoutSeconds) throws ErrorException, BadAuthException {
		// Called before the settings map is passed to the entry log below, so the access token is
		// marked hidden first.
		connectionSettings.setHiddenKey("Auth_AccessToken");
    	
    	// Log function entry with connection properties
    	CommonCoreUtils.logConnectionFunctionEntrance(getConnectionLog(), 
    			connectionSettings, BrandingPreferences.defaultDriverMajorVersion, BrandingPreferences.defaultDriverMinorVersion,
    			BrandingPreferences.defaultDriverHotFixVersion, BrandingPreferences.defaultDriverBuildNumber);

        /* Get a reference to the settings object so we can use it later */
        m_requestMap = connectionSettings;
        // A fresh settings object per call; everything below writes into it, and the subclass
        // hooks read and write the same instance.
        m_settings = new HiveJDBCSettings();
        
        /* Filling in non-JDBC property settings with default values */
        m_settings.m_thriftHTTPSettings = new TEHTTPSettings();
        // These sub-settings objects must exist before the HTTP, ZooKeeper and SSO readers below
        // write into them.
        m_settings.m_zookeeperSettings = new ZookeeperSettings();
        m_settings.m_ssoSamlSettings = new SSOSAMLSettings();

        // Default value is taken from driver
        m_settings.m_enableArrow = ((HiveJDBCCommonDriver) DSIDriverSingleton.getInstance()).supportsArrowSerialization();
        // Stays 0 unless Arrow ends up enabled, in which case the MaxBytesPerFetchRequest read
        // replaces it.
        m_settings.m_arrowMaxBytesPerFetch = 0L;
        m_settings.m_arrowTimestampAsString = true;
        // Empty list filled later by parseNonRowcountQueryPrefixes from the user value or the
        // branding default.
        m_settings.m_nonRowcountQueryPrefixes = new ArrayList<String>();
        
        /* Derived class will fill in implementation-specific defaults.*/
        setImplementationDefaultSettings();
        
        // Supported http retry type. 
        setSupportedHttpRetryType();
        
        /* Read the settings. */
        
        // Host.
        m_definedSettings.put("Host", true);

        // Read through getRequiredSetting, unlike the optional reads below, so a missing
        // DatabaseType ends setup here before any network work.
        m_settings.m_connDBType = getRequiredSetting("DatabaseType", connectionSettings).getString();
        m_definedSettings.put("DatabaseType", true);

        // Default port.
        m_settings.m_port = BrandingPreferences.defaultPort;

        //Default connection status because no connection is established yet.
        m_settings.m_isConnAlive = false;

        // 0 means no socket timeout was given; connectToServer treats 0 as "not set" and replaces
        // it with the login timeout when one exists.
        m_settings.m_timeout = 0;

        // Same value used as the fallback for an invalid RowsFetchedPerBlock and, through that
        // field, as the default for ExpectedFetchSize.
        m_settings.m_rowsFetchedPerBlock = 10000;   

        m_settings.m_stringColumnSize = HiveCommonJDBC.VARCHAR_DEFAULT_COLUMN_SIZE;

        m_settings.m_binaryColumnSize = HiveCommonJDBC.DEFAULT_BINARY_COLUMN_SIZE; 

        m_settings.m_asyncExecPollInterval = BrandingPreferences.defaultAsyncExecPollInterval;
                
        //Default AuthMech.
        m_settings.m_authMech = BrandingPreferences.defaultAuthMech;

        m_settings.m_useNativeQuery = false;

        m_settings.m_decimalColumnScale = HiveCommonJDBC.DEFAULT_DECIMAL_SCALE;

        m_settings.m_switchCataANDSchema = BrandingPreferences.defaultCatalogSchemaSwitch;

        m_settings.m_preparedStmtGetMetadataLimitZero = false;

        m_settings.m_columnNameAliaseCase = HiveJDBCCasePreservingAlias.SERVER_DETERMINED; 

        m_settings.m_pushdownCatalogFunctionFilters = true;

        //Check License File Once
        validateLicenseFile();

        m_settings.m_optimizedInsert = false;
        // OptimizedInsert is only registered here, never read, which is enough to keep it out of
        // the server-side property map.
        m_definedSettings.put("OptimizedInsert", true);

        m_settings.m_stripCatalogName = true;
        
        m_settings.m_supportTimeOnlyTimestamp = false;

        m_settings.m_upperCaseResultSetColName = false;

        m_settings.m_automaticColumnRename = false;

        // Default column indices for getTables() result set.
        m_settings.m_tableNameColIndex = HiveCommonJDBC.DEFAULT_TABLE_NAME_COL_INDEX;
        m_settings.m_isTemporaryColIndex = HiveCommonJDBC.DEFAULT_ISTEMPORARY_COL_INDEX;

        m_settings.m_fetchEndWaitTime = HiveCommonJDBC.DEFAULT_FETCH_END_WAIT_TIME;

        // Starting protocol version; the client may negotiate a higher one when the session is
        // opened.
        m_settings.m_protocolVersion = TProtocolVersion.HIVE_CLI_SERVICE_PROTOCOL_V1;

        // Data engine: NonSSPs
        m_settings.m_nonSSPs = new ArrayList<String>();
        // driver and url are always excluded from SSPs; NonSSPs later appends to this list rather
        // than replacing it.
        m_settings.m_nonSSPs.add("driver");
        m_settings.m_nonSSPs.add("url");

        // Data engine: NonSSPPrefixes
        m_settings.m_nonSSPPrefixes = new ArrayList<String>();
        // Every key starting with http.header. is kept out of SSPs by default; those keys become
        // custom HTTP headers in setCustomHTTPHeaders.
        m_settings.m_nonSSPPrefixes.add("http.header.");

        m_settings.m_setFetchSizeTakesPrecedence = true;
        m_settings.m_enableSetFetchSizeTesting = false;

        m_settings.m_expectedFetchSize = 0;
        
        /* Allow the driver-specific subclass to read its settings */
        readDriverSpecificSettings(connectionSettings);

        m_definedSettings.put("NonRowcountQueryPrefixes", true);
        // Registered before reading so the key is excluded from SSPs whether or not it was given.
        Variant nonRowcountQueryPrefixesV = getOptionalSetting("NonRowcountQueryPrefixes", connectionSettings);
        if(null != nonRowcountQueryPrefixesV) {
            // A user value replaces the default prefix list entirely, since only one of the two
            // calls runs and the list started empty.
            parseNonRowcountQueryPrefixes(nonRowcountQueryPrefixesV.getString());
        }
        else {
            parseNonRowcountQueryPrefixes(BrandingPreferences.defaultNonRowcountQueryPrefixes);
        }

        // ServerVersion.
        m_settings.m_serverVersion  = m_settings.m_platformVersionUtils.parseServerVersion("AUTO", m_log);
        Variant nServerVersion = getOptionalSetting("ServerVersion", connectionSettings);
        m_definedSettings.put("ServerVersion", true);
        if (nServerVersion != null) {
            try {
                // The raw string is stored before parsing, so on a parse failure it is kept while
                // m_serverVersion stays at the AUTO result and the set-by-user flag stays false.
                m_settings.m_strServerVersion = nServerVersion.getString();
                m_settings.m_serverVersion = m_settings.m_platformVersionUtils.parseServerVersion(nServerVersion.getString(), m_log);
                m_settings.m_serverVersionSetByUser = true;
            } catch (Exception e) {
                if(null != getWarningListener()) {
                    String[] errorParams = { nServerVersion.getString(), "ServerVersion" };
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                                    HiveCommonJDBC.HIVE_ERROR,
                                                    HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR.name(), 
                                                    errorParams ));
                }
            }
        }

        m_definedSettings.put("PassMaxProtocolVerInOpenSessionReq", true);
        // Default true; an invalid value keeps true and posts a CONN_CONF_ERROR warning naming the
        // accepted values.
        m_settings.m_isPassMaxProtocolVerInOpenSessionReq = readOptionalBooleanSetting(connectionSettings,
                "PassMaxProtocolVerInOpenSessionReq",
                true,
                HiveJDBCMessageKey.CONN_CONF_ERROR);
        
        // Fast connection
        m_settings.m_fastConnect = false;
        // Starts false; only an integer exactly 1 turns it on.
        Variant fastConnectV = getOptionalSetting("FastConnection", connectionSettings);
        m_definedSettings.put("FastConnection", true);
        if (fastConnectV != null) {
            try {
                final int fastConnectInt = fastConnectV.getInt();
                // Any other integer means off: 0 and 2 both give false, and a non-integer keeps
                // false with a warning.
                m_settings.m_fastConnect = (fastConnectInt == 1) ? true : false; 
            } catch (Exception e) {
                if(null != getWarningListener()) {
                    String[] errorParams = { fastConnectV.getString(), "FastConnection", "0, 1" };
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                                    HiveCommonJDBC.HIVE_ERROR,
                                                    HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR.name(), 
                                                    errorParams ));
                }
            }
        }
         
        // Compared case-insensitively, so "HTTP" and "Http" both select HTTP transport.
        Variant transportModeV = getOptionalSetting("transportMode", connectionSettings);
        m_definedSettings.put("transportMode", true);
        if (transportModeV != null) {
            try {
                String transportModeStr = transportModeV.getString();
                // Flag set before the comparison and cleared again for an unknown value, so an
                // invalid string counts as not specified.
                m_transportModeSpecifiedByUser = true;
                if (transportModeStr.equalsIgnoreCase("http")) {
                    m_settings.m_transportMode = TransportMode.HTTP;
                } else if (transportModeStr.equalsIgnoreCase("binary")) {
                    m_settings.m_transportMode = TransportMode.BINARY;
                } else if (transportModeStr.equalsIgnoreCase("sasl")) {
                    m_settings.m_transportMode = TransportMode.SASL;
                } else {
                    // If transport mode is set to an invalid value, then we set it to the default value.
                    m_settings.m_transportMode = TransportMode.SASL;
                    // With the flag cleared, rectifyAuthMech may still move the transport to
                    // BINARY for NOAUTH, as it would for an absent setting.
                    m_transportModeSpecifiedByUser = false;
                    if(null != getWarningListener()) {
                        String errorParams[] = {transportModeV.getString()};	 
                        getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                HiveCommonJDBC.HIVE_ERROR, 
                                HiveJDBCMessageKey.CONN_INVALID_TRANSPORT_MODE_ERROR.name(),
                                errorParams)); 
                    }
                }
            } catch (Exception e) {
                // A failure reading the string falls back to SASL as well, not to the branding
                // default used when the key is absent.
                m_settings.m_transportMode = TransportMode.SASL;
                m_transportModeSpecifiedByUser = false;
                if(null != getWarningListener()) {
                    String errorParams[] = {transportModeV.getString()};	 
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                            HiveCommonJDBC.HIVE_ERROR, 
                            HiveJDBCMessageKey.CONN_INVALID_TRANSPORT_MODE_ERROR.name(),
                            errorParams)); 
                }
            }
        } else {
             // Only the absent case uses the branding default transport; invalid values above
             // always become SASL.
             m_settings.m_transportMode = BrandingPreferences.defaultTransportMode;
        }

        // HTTP-only keys are read only if the transport is HTTP at this point, before AuthMech
        // handling, which can later change the transport to BINARY or SASL.
        if (TransportMode.HTTP == m_settings.m_transportMode) {
            // httpPath
            Variant httpPathV = getOptionalSetting("httpPath", connectionSettings);
            m_definedSettings.put("httpPath", true);

            if (httpPathV != null) {
            	m_settings.m_httpPath = httpPathV.getString();
            }

            // user agent
            Variant useLegacyHttpUserAgentV = getOptionalSetting("UseLegacyUserAgent", connectionSettings);
            m_definedSettings.put("UseLegacyUserAgent", true);
            
            // Only presence is checked, so UseLegacyUserAgent=0 also selects the legacy agent, and
            // UserAgentEntry is then neither read nor registered.
            if (useLegacyHttpUserAgentV != null) {
            	m_settings.m_thriftHTTPSettings.setLegacyUserAgent();
            } else {
            	Variant userAgentEntryV = getOptionalSetting("UserAgentEntry", connectionSettings);
            	m_definedSettings.put("UserAgentEntry", true);
            	
            	if (null != userAgentEntryV) {
            		m_settings.m_thriftHTTPSettings.setUserAgentEntry(userAgentEntryV);
            	}
            }
            
            // Default is whatever TEHTTPSettings initialized; an invalid value keeps it and warns
            // with that default.
            m_settings.m_thriftHTTPSettings.m_enableSessionTag = 
            		readOptionalBooleanSetting(connectionSettings, 
            				"EnableThriftSessionTag",
            				m_settings.m_thriftHTTPSettings.m_enableSessionTag, 
            				HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);

            // Copies every http.header.* key into the HTTP settings as a custom header.
            setCustomHTTPHeaders(connectionSettings);
        }
        
        // AuthMech
        Variant authMech = getOptionalSetting("AuthMech", connectionSettings);
        m_definedSettings.put("AuthMech", true);

        if(authMech != null) {
            try {
                // An integer that maps to no mechanism returns null here, leaving the branding
                // default from earlier in place, the flag false and no warning.
                AuthMech authMechValue =  AuthMech.getAuthMech(authMech.getInt());
                if(null != authMechValue) {
                    m_settings.m_authMech = authMechValue;
                    m_authMechSpecifiedByUser = true;
                    // rectifyAuthMech() may change the authMech including change the transport mode.
                    rectifyAuthMech(m_settings);
                }
            } catch (Exception e) {
                // ErrorExceptions, including the unsupported-mechanism errors thrown by
                // rectifyAuthMech, end the connection instead of falling back.
                if(e instanceof ErrorException) {
                    // Validation errors are rethrown instead of falling back to the default auth mech.
                    throw (ErrorException)e;
                }
                // A non-numeric AuthMech falls back to the platform default and posts a warning
                // naming the chosen mechanism.
                m_settings.m_authMech = m_settings.m_platformVersionUtils.resolveDefaultAuthMech(m_settings); 
                m_authMechSpecifiedByUser = false;
                if(null != getWarningListener()) { 
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                                    HiveCommonJDBC.HIVE_ERROR, 
                                                    HiveJDBCMessageKey.CONN_AUTH_MECH_SET_TO_DEFAULT.name(),
                                                    new String[] { m_settings.m_authMech.toString()})); 
                }
            }
        } else {
            
            // No AuthMech given: the platform decides the default, and the mechanism does not
            // count as user-specified, so UID and PWD are not required.
            m_settings.m_authMech = m_settings.m_platformVersionUtils.resolveDefaultAuthMech(m_settings);
            m_authMechSpecifiedByUser = false;
            LogUtilities.logInfo("Auth Mech is set to default: " + m_settings.m_authMech, m_log);
            // NOAUTH forces BINARY even when the user set transportMode explicitly, because
            // rectifyAuthMech does not run on this path.
            if (AuthMech.NOAUTH == m_settings.m_authMech) {
                m_settings.m_transportMode = TransportMode.BINARY;
            }
        }

        // Read ServiceDiscoveryMode, currently used for ZooKeeper and AOSS (after AuthMech, which AOSS checks)
        readServiceDiscoverySettings(connectionSettings);

        // Proxy settings
        m_settings.m_proxySettings = new ProxySettings();
        // All seven proxy keys are registered whether or not they were given, so none of them
        // become SSPs.
        DSConnectionUtils.readProxySettings(connectionSettings, m_settings.m_proxySettings);
        m_definedSettings.put("ProxyUid", true);
        m_definedSettings.put("ProxyPwd", true);
        m_definedSettings.put("UseProxy", true);
        m_definedSettings.put("ProxyType", true);
        m_definedSettings.put("ProxyHost", true);
        m_definedSettings.put("ProxyPort", true);
        m_definedSettings.put("ProxyAuth", true);

        // Use Resolved Hostname
        m_settings.m_useResolvedHostname = false;
        // Registered with false, but initializeSSPMap checks only containsKey, so the key is still
        // excluded from SSPs.
        m_definedSettings.put("UseResolvedHostname", false);
        Variant nUseResolvedHostname = getOptionalSetting("UseResolvedHostname", connectionSettings);
        if(null != nUseResolvedHostname) {
            // Only 1 enables resolved hostnames; other integers keep false, while a non-integer
            // throws CONN_CONF_ERROR instead of warning.
            int useResolvedHostname = 0;

            try {
                useResolvedHostname = nUseResolvedHostname.getInt();
            } catch (Exception e) {
                String errorParams[] = { "UseResolvedHostname", nUseResolvedHostname.getString(), "0 , 1" };
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_CONF_ERROR.name(), errorParams);
                ex.initCause(e);
                throw ex;
            }
            if(1 == useResolvedHostname) {
                m_settings.m_useResolvedHostname = true;
            }
        }

        // ConnCatalog
        Variant connCataV = getOptionalSetting("ConnCatalog", connectionSettings);
        m_definedSettings.put("ConnCatalog", true);
        // The literal NULL, in any case, is treated like an absent catalog and falls back to the
        // platform catalog.
        if(null != connCataV && 
                !connCataV.getString().equalsIgnoreCase("NULL")) {
            m_settings.m_catalog = connCataV.getString();
            m_settings.m_catalogSetByUser = true;
        }
        else {
            m_settings.m_catalog = m_settings.m_platformCatalog;
            m_settings.m_catalogSetByUser = false;
            LogUtilities.logInfo("Catalog is set to default: " + m_settings.m_catalog, m_log);
        }

        // ConnSchema
        Variant connSchemaV = getOptionalSetting("ConnSchema", connectionSettings);
        m_definedSettings.put("ConnSchema", true);
        if(null != connSchemaV &&
                !connSchemaV.getString().equalsIgnoreCase("NULL")) {
            m_settings.m_Schema = connSchemaV.getString();
        }
        else {
            // Absent or NULL schema becomes "default".
            m_settings.m_Schema = "default";
            LogUtilities.logInfo("Schema is set to default: " + m_settings.m_Schema, m_log);
        }

        // Kerberos settings
        Variant krbHostFQDN = getOptionalSetting("KrbHostFQDN", connectionSettings);
        m_definedSettings.put("KrbHostFQDN", true);
        if(krbHostFQDN != null)
        {
            m_settings.m_krbHostFQDN = krbHostFQDN.getString();
            // _HOST is replaced by the configured host only without service discovery; with
            // discovery the placeholder is kept for later resolution.
            if (ServiceDiscoveryMode.NO_SERVICE_DISCOVERY == m_settings.m_serviceDiscoveryMode &&
                    m_settings.m_krbHostFQDN.equals("_HOST")) {
                m_settings.m_krbHostFQDN = m_settings.m_host;
            }
        }

        Variant krbRealm = getOptionalSetting("KrbRealm", connectionSettings);
        m_definedSettings.put("KrbRealm", true);
        
        if(krbRealm != null)
        {
            m_settings.m_krbRealm = krbRealm.getString();
        }

        Variant krbServiceName = getOptionalSetting("KrbServiceName", connectionSettings);
        m_definedSettings.put("KrbServiceName", true);
        
        if(krbServiceName != null)
        {
            m_settings.m_krbServiceName = krbServiceName.getString();
        }

        // AUTO_DETECT unless a valid index is given below.
        m_settings.m_krbAuthType = KrbAuthType.AUTO_DETECT;
        Variant authTypeV = getOptionalSetting("krbAuthType", connectionSettings);
        m_definedSettings.put("krbAuthType", true);
        if (authTypeV != null) {
            try {
                int authType = authTypeV.getInt();
                // The integer is used as an ordinal into KrbAuthType.values(): 0 picks the first
                // constant, while -1 or a value equal to the number of constants keeps AUTO_DETECT
                // and warns.
                if (authType < KrbAuthType.values().length && authType >= 0) {
                    m_settings.m_krbAuthType = KrbAuthType.values()[authType];
                } else {
                    if(null != getWarningListener()) { 
                        getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                HiveCommonJDBC.HIVE_ERROR,
                                HiveJDBCMessageKey.CONN_KERBEROS_AUTHENTICATION_INVALID_KRB_AUTH_TYPE.name())); 
                    }
                }
            } catch (Exception e) {
                if(null != getWarningListener()) { 
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                            HiveCommonJDBC.HIVE_ERROR,
                            HiveJDBCMessageKey.CONN_KERBEROS_AUTHENTICATION_INVALID_KRB_AUTH_TYPE.name())); 
                }
            }
        }

        Variant krbJaasFile = getOptionalSetting("krbJAASFile", connectionSettings);
        m_definedSettings.put("krbJAASFile", true);

        // The path is stored as given; nothing here checks that the file exists.
        if (null != krbJaasFile)
        {
        	m_settings.m_krbJaasConfigFile = krbJaasFile.getString();
        }
        
        // Username
        m_settings.m_username = BrandingPreferences.defaultUID;
        // Password starts null and is only filled for UIDPWD below; other mechanisms connect
        // without one.
        m_settings.m_password = null;
        // UID is registered for every auth mech, so it is never sent as an SSP even when it is not
        // used for authentication.
        m_definedSettings.put("UID", true);
        // UID is read for the two plain mechanisms and for any mechanism the platform sends the
        // user ID for in the open-session request.
        if (AuthMech.SASL_PLAIN_UID == m_settings.m_authMech
                || AuthMech.UIDPWD == m_settings.m_authMech
                || m_settings.m_platformVersionUtils.sendUidViaOpenSessionReq(m_settings.m_authMech))
        {
            Variant tempVariant = getOptionalSetting("UID", connectionSettings);
            if(tempVariant != null) {
                m_settings.m_username = tempVariant.getString();
            }
        }

        if (AuthMech.SASL_PLAIN_UID == m_settings.m_authMech || AuthMech.UIDPWD == m_settings.m_authMech) {
            // A user-chosen plain mechanism makes UID mandatory, but only when the branding
            // default UID is non-null; otherwise an empty name becomes "anonymous" with a warning.
            if (m_authMechSpecifiedByUser && null != BrandingPreferences.defaultUID) {
                m_settings.m_username = getRequiredSetting("UID", connectionSettings).getString();
            }
            // If we can't pick username or password from the settings, take default value.
            else if(m_settings.m_username == null || m_settings.m_username.length() == 0 ) {
                m_settings.m_username = "anonymous";
                if(null != getWarningListener()) {
                    String errorParams[] = {"UID", "anonymous"};
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                                                 HiveCommonJDBC.HIVE_ERROR, 
                                                                 HiveJDBCMessageKey.CONN_PARAMETER_NOT_SET.name(), 
                                                                 errorParams)); 
                }
            }
        }

        m_definedSettings.put("PWD", true);

        // Only UIDPWD reads PWD; SASL_PLAIN_UID connects with a null password.
        if (AuthMech.UIDPWD == m_settings.m_authMech) {
            // Required only when the user chose AuthMech and rectifyAuthMech did not reset the
            // flag; otherwise a missing or empty PWD becomes "anonymous".
            if (m_authMechSpecifiedByUser) {
                m_settings.m_password = getRequiredSetting("PWD", connectionSettings).getString();
            } else {
                Variant tempVariant = getOptionalSetting("PWD", connectionSettings);
                if(tempVariant != null) {
                    m_settings.m_password = tempVariant.getString();
                }

                if(m_settings.m_password == null || m_settings.m_password.length() == 0) {
                    m_settings.m_password = "anonymous";

                    if(null != getWarningListener()) {
                        String errorParams[] = {"PWD", "anonymous"};
                        getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                                                     HiveCommonJDBC.HIVE_ERROR, 
                                                                     HiveJDBCMessageKey.CONN_PARAMETER_NOT_SET.name(), 
                                                                     errorParams)); 
                    }
                }
            }
        }

        // m_forceSSL, possibly set by rectifyAuthMech for the SSL auth variants, is passed in,
        // which is why this read has to follow AuthMech handling.
        m_settings.m_serverSSLSettings = new SSLSettings();
        // SSL is enabled unless the settings turn it off
        m_settings.m_serverSSLSettings.m_enableSSL = true;
        DSConnectionUtils.readSSLSettings(connectionSettings, 
                                          null, // customTrustStoreProvider 
                                          m_settings.m_serverSSLSettings, 
                                          m_settings.m_forceSSL, 
                                          NO_PROP_KEY_PREFIX, 
                                          getWarningListener());
        // Registers the unprefixed SSL keys so they are not sent as SSPs.
        addSslPropertiesToDefinedSettings(NO_PROP_KEY_PREFIX);
        
        //AOSS Settings
        if (ServiceDiscoveryMode.AOSS == m_settings.m_serviceDiscoveryMode) {
        	// Read after server SSL and after UID and PWD, because AOSS credentials fall back to
        	// UID and PWD and its SSL settings are read with the server SSL settings as a base.
        	readAOSSSettings(connectionSettings);
        }
        
        // OAuth settings
        if(AuthMech.OAUTH_2 == m_settings.m_authMech) {
        	// OAuth properties are read only for OAUTH_2, which rectifyAuthMech also produces from
        	// OAUTH_CLIENT_CREDENTIALS.
        	setOAuthProperties(connectionSettings);
        }
        
        Variant nativeQueryV = getOptionalSetting("UseNativeQuery", connectionSettings);
        m_definedSettings.put("UseNativeQuery", true);
        if(nativeQueryV != null) {
            try {
                // Must be read before StripCatalogName, which ignores a 0 while native queries are
                // on.
                m_settings.m_useNativeQuery = (nativeQueryV.getInt() == 1)? true: false; 
            } catch (Exception e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_NATIVEMODE_ERR.name(), e.getMessage());
                ex.initCause(e);
                throw ex;
            }
        }

        m_definedSettings.put("UpperCaseResultSetColName", true);
        // An invalid value keeps false and warns with CONN_CONF_ERROR listing 0 or 1.
        m_settings.m_upperCaseResultSetColName = readOptionalBooleanSetting(
                connectionSettings,
                "UpperCaseResultSetColName",
                false,
                HiveJDBCMessageKey.CONN_CONF_ERROR);

    	m_definedSettings.put("EnableIsQualifierTypeReturnedTesting", true);
    	m_settings.m_enableIsQualifierTypeReturnedTesting = readOptionalBooleanSetting(
    			connectionSettings,
    			"EnableIsQualifierTypeReturnedTesting",
    			false,
    			HiveJDBCMessageKey.CONN_CONF_ERROR);

    	// Testing switches such as this one only log a warning; they do not stop the connection.
    	if (m_settings.m_enableIsQualifierTypeReturnedTesting) {
    		LogUtilities.logWarning("EnableIsQualifierTypeReturnedTesting is enabled. This should only be turned on for testing purposes.", m_log);
    	}
    	
        Variant delegationUIDV = getOptionalSetting("DelegationUID", connectionSettings);
        m_definedSettings.put("DelegationUID", true);
        if(null != delegationUIDV) {
            try {
                m_settings.m_delegationUID = delegationUIDV.getString();
            } catch (Exception e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_DELEGATIONUID_ERR.name(), e.getMessage());
                ex.initCause(e);
                throw ex;
            }
        }

        Variant stringColumnReturnedAsLengthV = getOptionalSetting("DefaultStringColumnLength", connectionSettings);
        m_definedSettings.put("DefaultStringColumnLength", true);
        if (null != stringColumnReturnedAsLengthV) { 
            try {
                // getShort limits the value to short range; then the range check accepts 1 up to
                // VARCHAR_MAX_COLUMN_SIZE, so 0 or a negative value reverts to the default with a
                // warning.
                m_settings.m_stringColumnSize = stringColumnReturnedAsLengthV.getShort();
                if (!(m_settings.m_stringColumnSize > 0 && m_settings.m_stringColumnSize <= HiveCommonJDBC.VARCHAR_MAX_COLUMN_SIZE)) {
                    m_settings.m_stringColumnSize = HiveCommonJDBC.VARCHAR_DEFAULT_COLUMN_SIZE;
                    if(null != getWarningListener()) {
                        getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                HiveCommonJDBC.HIVE_ERROR,
                                HiveJDBCMessageKey.CONN_STRINGCOLUMNSIZE_ERR.name(), 
                                new String[]{"Column size value is invalid."} ));
                    }
                }
            } catch (Exception e) {
                m_settings.m_stringColumnSize = HiveCommonJDBC.VARCHAR_DEFAULT_COLUMN_SIZE;
                if(null != getWarningListener()) {
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                            HiveCommonJDBC.HIVE_ERROR,
                            HiveJDBCMessageKey.CONN_STRINGCOLUMNSIZE_ERR.name(), 
                            new String[]{"Column size data type is invalid."} ));
                }
            }
        }

        Variant asyncExecPollIntervalV = getOptionalSetting("AsyncExecPollInterval", connectionSettings);
        m_definedSettings.put("AsyncExecPollInterval", true);
        if (null != asyncExecPollIntervalV) { 
            try {
                m_settings.m_asyncExecPollInterval = asyncExecPollIntervalV.getInt();
                // Must be strictly positive: 0 reverts to the branding default and warns.
                if (!(0 < m_settings.m_asyncExecPollInterval)) {
                    m_settings.m_asyncExecPollInterval = BrandingPreferences.defaultAsyncExecPollInterval;
                    if(null != getWarningListener()) {
                        getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                HiveCommonJDBC.HIVE_ERROR,
                                HiveJDBCMessageKey.CONN_ASYNCEXECPOLLINTERVAL_ERR.name() ));
                    }
                }
            } catch (Exception e) {
                m_settings.m_asyncExecPollInterval = BrandingPreferences.defaultAsyncExecPollInterval;
                if(null != getWarningListener()) {
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                            HiveCommonJDBC.HIVE_ERROR,
                            HiveJDBCMessageKey.CONN_ASYNCEXECPOLLINTERVAL_ERR.name() ));
                }
            }
        }
        
        Variant fetchEndTimeV = getOptionalSetting("FetchEndWaitTime", connectionSettings);
        m_definedSettings.put("FetchEndWaitTime", true);
        if (null != fetchEndTimeV) { 
            try {
                // Any long is accepted; only a value that cannot be read as a long falls back to
                // the default, which the warning quotes.
                m_settings.m_fetchEndWaitTime = fetchEndTimeV.getLong();
            } catch (Exception e) {
                m_settings.m_fetchEndWaitTime = HiveCommonJDBC.DEFAULT_FETCH_END_WAIT_TIME;
               if(null != getWarningListener()) {
            	  String errorParams[] = {fetchEndTimeV.getString(), "FetchEndWaitTime", String.valueOf(HiveCommonJDBC.DEFAULT_FETCH_END_WAIT_TIME)};
                  getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                                              HiveCommonJDBC.HIVE_ERROR,
                                                              HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR.name(), 
                                                              errorParams));
               }
            }
        }

        Variant soTimeoutV = getOptionalSetting("SocketTimeOut", connectionSettings);
        m_definedSettings.put("SocketTimeOut", true);
        if (null != soTimeoutV) { 
            try {
                // Given in seconds and stored in milliseconds: 60 becomes 60000. Negative results
                // are clamped to 0, and 0 means no timeout.
                m_settings.m_timeout = soTimeoutV.getInt() * 1000;
                if (m_settings.m_timeout < 0) { 
                    m_settings.m_timeout = 0;
                    if(null != getWarningListener()) {
                        getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                HiveCommonJDBC.HIVE_ERROR,
                                HiveJDBCMessageKey.SET_SOCKETTIMEOUT_ERR.name(), 
                                new String[]{"Timeout value cannot be negative."} ));
                    }
                }
            } catch (Exception e) {
                m_settings.m_timeout = 0;
                if(null != getWarningListener()) {
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                            HiveCommonJDBC.HIVE_ERROR,
                            HiveJDBCMessageKey.SET_SOCKETTIMEOUT_ERR.name(), 
                                                                 new String[]{"Timeout value must be an integer."} ));
                }
            }
        }

        Variant fetchRowCountV = getOptionalSetting("RowsFetchedPerBlock", connectionSettings);
        m_definedSettings.put("RowsFetchedPerBlock", true);
        if (null != fetchRowCountV) {
            try {
                m_settings.m_rowsFetchedPerBlock = fetchRowCountV.getInt();
                // Zero is accepted; only negative values fall back to 10000.
                if ( !( m_settings.m_rowsFetchedPerBlock >= 0 ) ) {
                    m_settings.m_rowsFetchedPerBlock = 10000;
                    if(null != getWarningListener()) {
                        getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                HiveCommonJDBC.HIVE_ERROR,
                                                                 HiveJDBCMessageKey.CONN_ROWSFETCHEDPERBLOCK_ERR.name(),
                                                                 new String[]{"Value of RowsFetchedPerBlock cannot be negative."} )); 
                    }
                }
            } catch (Exception e) {
                m_settings.m_rowsFetchedPerBlock = 10000; 
                if(null != getWarningListener()) {
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                                                 HiveCommonJDBC.HIVE_ERROR,
                                                                 HiveJDBCMessageKey.CONN_ROWSFETCHEDPERBLOCK_ERR.name(), 
                                                                 new String[]{"Value of RowsFetchedPerBlock must be an integer."} ) );
                }
            }
        }

        m_definedSettings.put("SetFetchSizeTakesPrecedence", true);
        // Default true; an invalid value keeps true and warns.
        m_settings.m_setFetchSizeTakesPrecedence = readOptionalBooleanSetting(
                connectionSettings,
                "SetFetchSizeTakesPrecedence",
                true,
                HiveJDBCMessageKey.CONN_CONF_ERROR);

        m_definedSettings.put("EnableSetFetchSizeTesting", true);
        m_settings.m_enableSetFetchSizeTesting=  readOptionalBooleanSetting(
                connectionSettings,
                "EnableSetFetchSizeTesting",
                false,
                HiveJDBCMessageKey.CONN_CONF_ERROR);
        if (m_settings.m_enableSetFetchSizeTesting) {
            LogUtilities.logWarning("EnableSetFetchSizeTesting is enabled. This should only be turned on for testing purposes.", m_log);
        }

        m_definedSettings.put("ExpectedFetchSize", true);
        // Default is the RowsFetchedPerBlock value resolved just above, so the two reads must stay
        // in this order.
        m_settings.m_expectedFetchSize = readOptionalPositiveIntegerSetting(
        		connectionSettings, 
        		"ExpectedFetchSize", 
        		m_settings.m_rowsFetchedPerBlock);

        Variant decimalColumnScaleV = getOptionalSetting("DecimalColumnScale", connectionSettings);
        m_definedSettings.put("DecimalColumnScale", true);
        if (null != decimalColumnScaleV) {
            try {
                m_settings.m_decimalColumnScale = decimalColumnScaleV.getShort();
                // Inclusive range 0 to 38: 38 is accepted, 39 or -1 revert to the default scale
                // with a warning.
                if (!( 0 <= m_settings.m_decimalColumnScale && m_settings.m_decimalColumnScale <= 38)){
                    m_settings.m_decimalColumnScale = HiveCommonJDBC.DEFAULT_DECIMAL_SCALE;
                    if(null != getWarningListener()) {
                        getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING,
                                HiveCommonJDBC.HIVE_ERROR,
                                                                         HiveJDBCMessageKey.CONN_DECIMALCOLUMNSCALE_ERR.name(),
                                                                         new String[]{"Value of Decimal Column Scale must be less than 38 and greater or equal to 0."} ));
                    }                    
                }
            } catch (Exception e) {
                m_settings.m_decimalColumnScale = HiveCommonJDBC.DEFAULT_DECIMAL_SCALE;
                if(null != getWarningListener()) {
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                                                 HiveCommonJDBC.HIVE_ERROR,
                                                                 HiveJDBCMessageKey.CONN_DECIMALCOLUMNSCALE_ERR.name(), 
                                                                 new String[]{"Value of Decimal Column Scale must be an integer."} )); 
                }
            }
        }

        m_definedSettings.put("BinaryColumnLength", true);
        // Delegates validation and warning to the shared positive-integer reader, with the binary
        // default as fallback.
        m_settings.m_binaryColumnSize = readOptionalPositiveIntegerSetting(
                connectionSettings, "BinaryColumnLength",
                HiveCommonJDBC.DEFAULT_BINARY_COLUMN_SIZE);

        // Zero Rows Testing
        m_definedSettings.put("EnableZeroRowsTesting", true);
        m_settings.m_thriftHTTPSettings.m_enableZeroRowsTesting = readOptionalBooleanSetting(
                connectionSettings,
                "EnableZeroRowsTesting",
                false,
                HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);
        // EmulateZeroRowFetchBlocks is read and registered only when zero-row testing is on;
        // otherwise the key is not registered and would be sent as an SSP.
        if (m_settings.m_thriftHTTPSettings.m_enableZeroRowsTesting) {
            m_definedSettings.put("EmulateZeroRowFetchBlocks", true);
            m_settings.m_thriftHTTPSettings.m_emulateZeroRowBlocks = readOptionalPositiveIntegerSetting(
                    connectionSettings, 
                    "EmulateZeroRowFetchBlocks",
                    0);
        }

        m_definedSettings.put("ReportGetFunctionsApiCallSupport", true);
        // Default true; controls what the driver reports about getFunctions support.
        m_settings.m_reportGetFunctionsApiCallSupport = readOptionalBooleanSetting(
                connectionSettings,
                "ReportGetFunctionsApiCallSupport",
                true,
                HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);
        
        Variant serverReturnsCorectHasMoreRows =
            getOptionalSetting("ServerReturnsCorrectHasMoreRows", connectionSettings);
        m_definedSettings.put("ServerReturnsCorrectHasMoreRows", true);
        if (null != serverReturnsCorectHasMoreRows) { 
            try {
                // Only 1 sets true; any other integer sets false, and a non-integer throws
                // CONN_CONF_ERROR.
                if (serverReturnsCorectHasMoreRows.getInt() == 1) {
                    m_settings.m_isServerReturnsCorrectHasMoreRows = true;
                } else {
                    m_settings.m_isServerReturnsCorrectHasMoreRows = false;
                }
            } catch (Exception e) {
                String errorParams[] = { "ServerReturnsCorrectHasMoreRows",
                        serverReturnsCorectHasMoreRows.getString(), "0 , 1" };
                ErrorException ex =
                    HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                        HiveJDBCMessageKey.CONN_CONF_ERROR.name(), errorParams);
                ex.initCause(e);
                throw ex;
            }
        }

        Variant swtichCatalogSchemaV = getOptionalSetting("CatalogSchemaSwitch", connectionSettings);
        m_definedSettings.put("CatalogSchemaSwitch", true);
        if (null != swtichCatalogSchemaV) {
            try {
                // Only 0 turns the switch off; any other integer keeps the branding default, which
                // may already be off.
                if (swtichCatalogSchemaV.getInt() == 0) {
                    m_settings.m_switchCataANDSchema = false;
                } 
            } catch (IncorrectTypeException e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_SWITCHCATASCHEMA_TYPE_ERR.name(), 
                        e.getMessage());
                ex.initCause(e);
                throw ex;
            }catch (Exception e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_SWITCHCATASCHEMA_ERR.name(), 
                        e.getMessage());
                ex.initCause(e);
                throw ex;
            }
        }
        Variant preparedStmtGetMetadataLimitZeroV = getOptionalSetting("PreparedMetaLimitZero", connectionSettings);
        m_definedSettings.put("PreparedMetaLimitZero", true);
        if (null != preparedStmtGetMetadataLimitZeroV) {
            try {
                if(preparedStmtGetMetadataLimitZeroV.getInt() == 1) {
                    m_settings.m_preparedStmtGetMetadataLimitZero = true;
                } else {
                    m_settings.m_preparedStmtGetMetadataLimitZero = false;
                }
            } catch (IncorrectTypeException e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_PREPAREDMETALIMITZERO_TYPE_ERR.name(), 
                        e.getMessage());
                ex.initCause(e);
                throw ex;
            } catch (Exception e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_PREPAREDMETALIMITZERO_ERR.name(), 
                        e.getMessage());
                ex.initCause(e);
                throw ex;
            }
        }

        Variant preserveLowerCaseResultSetColV = getOptionalSetting("LowerCaseResultSetColumnName", connectionSettings);
        m_definedSettings.put("LowerCaseResultSetColumnName", true);
        if (null != preserveLowerCaseResultSetColV) {
            try {
                // 0 preserves case, 1 lowercases, any other integer leaves SERVER_DETERMINED.
                if (preserveLowerCaseResultSetColV.getInt() == 0) {
                    m_settings.m_columnNameAliaseCase = HiveJDBCCasePreservingAlias.PRESERVE_CASE;
                } else if (preserveLowerCaseResultSetColV.getInt() == 1) {
                    m_settings.m_columnNameAliaseCase = HiveJDBCCasePreservingAlias.LOWERCASE;
                } 
            } catch (Exception e) {
                // No null check on the warning listener here, unlike most other branches.
                getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                        HiveCommonJDBC.HIVE_ERROR,
                        HiveJDBCMessageKey.CONN_LOWERCASE_COLUMNNAME_ALIASE_ERROR.name()));
            }
        }

        Variant pushdownCatalogFunctionFiltersV = getOptionalSetting("PushdownCatalogFunctionFilters", connectionSettings);
        m_definedSettings.put("PushdownCatalogFunctionFilters", true);
        if(null != pushdownCatalogFunctionFiltersV){
            try{
                if(pushdownCatalogFunctionFiltersV.getInt() == 1){
                    m_settings.m_pushdownCatalogFunctionFilters = true;
                }else{
                    m_settings.m_pushdownCatalogFunctionFilters = false;
                }
            }catch(Exception e){
                // A non-integer restores the default true and warns.
                m_settings.m_pushdownCatalogFunctionFilters = true;
                getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING,
                	HiveCommonJDBC.HIVE_ERROR,
                	HiveJDBCMessageKey.CONN_PUSHDOWN_CATALOG_FUNCTION_FILTERS_ERROR.name()));
            }
        }

        Variant stripCatalogV = getOptionalSetting("StripCatalogName", connectionSettings);
        m_definedSettings.put("StripCatalogName", true);
        if (null != stripCatalogV) {
            try {
                // A 0 is honoured only when UseNativeQuery is off; with native queries catalog
                // stripping stays on unless CatalogSchemaSwitch disables it below.
                if (0 == stripCatalogV.getInt() && !m_settings.m_useNativeQuery) {
                    m_settings.m_stripCatalogName = false;
                }
            } catch (IncorrectTypeException e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_STRIPCATALOGNAME_TYPE_ERR.name(), 
                        e.getMessage());
                ex.initCause(e);
                throw ex;
            } catch (Exception e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_STRIPCATALOGNAME_ERR.name(), 
                        e.getMessage());
                ex.initCause(e);
                throw ex;
            }
        }

        // CatalogSchemaSwitch overrides StripCatalogName: with the switch on, catalog names are
        // never stripped whatever was requested.
        if(m_settings.m_switchCataANDSchema) {
            m_settings.m_stripCatalogName = false;
        }

        Variant userGSSCredentialIDV = getOptionalSetting("userGSSCredentialID", connectionSettings);
        m_definedSettings.put("userGSSCredentialID", true);
        if(null != userGSSCredentialIDV) {
            // The ID refers to a credential placed in the shared static map beforehand; an unknown
            // ID is ignored without a warning.
            GSSCredential userGSSCredential = HiveCommonGSSCredentialMap.get(userGSSCredentialIDV.getString());
            if(null != userGSSCredential) {
                m_settings.m_userGSSCredential = userGSSCredential;
                // Removed after use, so the same ID works for only one connection.
                HiveCommonGSSCredentialMap.remove(userGSSCredentialIDV.getString());
            }
        }

        // Default on; only 1 keeps it on when given, any other integer turns it off.
        m_settings.m_useCustomCoercionMap = true;
        Variant useCustomCoercionMapV = getOptionalSetting("UseCustomTypeCoercionMap", connectionSettings);
        m_definedSettings.put("UseCustomTypeCoercionMap", true);
        if (null != useCustomCoercionMapV) {
            try {
                // A non-integer throws CONN_CONF_ERROR naming the key, the value and 0 , 1.
                m_settings.m_useCustomCoercionMap = (useCustomCoercionMapV.getInt() == 1) ? true : false;
            } catch (Exception e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_CONF_ERROR.name(),
                        new String[] { "UseCustomTypeCoercionMap", useCustomCoercionMapV.getString(), "0 , 1" });
                ex.initCause(e);
                throw ex;
            }
        }

        Variant autoColRenameV = getOptionalSetting("AutomaticColumnRename", connectionSettings);
        m_definedSettings.put("AutomaticColumnRename", true);
        if (null != autoColRenameV) {
            try {
                m_settings.m_automaticColumnRename = (autoColRenameV.getInt() == 1) ? true : false;
            } catch (Exception e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_CONF_ERROR.name(),
                        new String[] { "AutomaticColumnRename", autoColRenameV.getString(), "0 , 1" });
                ex.initCause(e);
                throw ex;
            }
        }
        
        m_settings.m_hiveAsyncQueryTest = false;
        Variant hiveAsyncQueryTestV = getOptionalSetting("HiveAsyncQueryTest", connectionSettings);
        m_definedSettings.put("HiveAsyncQueryTest", true);
        if (null != hiveAsyncQueryTestV) {
            try {
                m_settings.m_hiveAsyncQueryTest = (hiveAsyncQueryTestV.getInt() == 1) ? true : false;
            } catch (Exception e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_CONF_ERROR.name(),
                        new String[] { "HiveAsyncQueryTest", hiveAsyncQueryTestV.getString(), "0 , 1" });
                ex.initCause(e);
                throw ex;
            }
        }

        Variant delegationTokenV = getOptionalSetting("DelegationToken", connectionSettings);
        m_definedSettings.put("DelegationToken", true);
        if(null != delegationTokenV) {
            try {
                m_settings.m_delegationToken = delegationTokenV.getString();
            } catch (Exception e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_CONF_ERROR.name(),
                        new String[] { "DelegationToken",delegationTokenV.getString() });
                ex.initCause(e);
                throw ex;
            }
        }
        // Non SSPs parsing. 
        // SSP = Server Side Property. Connection settings that are not otherwise recognized
        // are set on the server.
        Variant nonSSPsV = getOptionalSetting("NonSSPs", connectionSettings);
        m_definedSettings.put("NonSSPs", true);
        if(null != nonSSPsV) {
            try {
                // Tokens are not trimmed: "a, b" adds "a" and " b", and the later lookup is an
                // exact, case-sensitive match.
                String[] tokens = nonSSPsV.getString().split(",");
                // Appended after the defaults, so driver and url stay excluded.
                m_settings.m_nonSSPs.addAll(Arrays.asList(tokens));
            } catch (Exception e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_CONF_ERROR.name(),
                        new String[] { "NonSSPs", nonSSPsV.getString() });
                ex.initCause(e);
                throw ex;
            }
        }

        // Non SSP Prefixes Parsing
        Variant nonSSPPrefixesV = getOptionalSetting("NonSSPPrefixes", connectionSettings);
        m_definedSettings.put("NonSSPPrefixes", true);
        if(null != nonSSPPrefixesV) {
            try {
                String nonSSPPrefixesStr = nonSSPPrefixesV.getString();
                // Unlike NonSSPs, this replaces the default prefixes, so a value without
                // http.header. lets those keys become SSPs as well.
                m_settings.m_nonSSPPrefixes.clear();

                // An empty value leaves the prefix list empty, removing all prefix-based
                // exclusions.
                if(!nonSSPPrefixesStr.isEmpty()){
                    String[] tokens = nonSSPPrefixesStr.split(",");
                    m_settings.m_nonSSPPrefixes.addAll(Arrays.asList(tokens));
                }
            } catch (Exception e) {
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_CONF_ERROR.name(),
                        new String[] { "NonSSPPrefixes", nonSSPPrefixesV.getString() });
                ex.initCause(e);
                throw ex;
            }
        }

        m_settings.m_customNetworkHooksSettings = new CustomNetworkHooksSettings();
        // The socket-factory and DNS-resolver keys read here are registered just below.
        DSConnectionUtils.readCustomNetworkHooksProperties(connectionSettings, m_settings.m_customNetworkHooksSettings);
        m_definedSettings.put("SocketFactory", true);
        m_definedSettings.put("SocketFactoryArg", true);
        m_definedSettings.put("DnsResolver", true);
        m_definedSettings.put("DnsResolverArg", true);
        
        // Initialize connection transaction settings
        m_definedSettings.put("IgnoreTransactions", true);
        m_definedSettings.put("ClaimTransactionSupportWhenIgnoreTransactionsEnabled", true);
        // Both transaction keys are registered before the helper reads them.
        readAndApplyTransactionSettings(connectionSettings);

        m_settings.m_socketTimeoutAfterConnected =  true;
        Variant socketTimeoutAfterConnectedV = getOptionalSetting("SocketTimeoutAfterConnected", connectionSettings);
        m_definedSettings.put("SocketTimeoutAfterConnected", true);
        if (null != socketTimeoutAfterConnectedV) {
            try {
                // 0 is false, any other integer is true.
                m_settings.m_socketTimeoutAfterConnected = socketTimeoutAfterConnectedV.getInt() == 0 ? false : true;
            } catch (Exception e) {
            ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_CONF_ERROR.name(),
                        new String[] { "SocketTimeoutAfterConnected", socketTimeoutAfterConnectedV.getString(), "0 , 1" });
            ex.initCause(e);
            throw ex;
            }
        }

        // Registered only, so Username is never forwarded as an SSP.
        m_definedSettings.put("Username", true);

        m_definedSettings.put("TestSensitiveDataInSsp", true);
        m_settings.m_testSensitiveDataInSsp = readOptionalBooleanSetting(
                connectionSettings,
                "TestSensitiveDataInSsp",
                false,
                HiveJDBCMessageKey.CONN_CONF_ERROR);
        // When enabled, setServersidePropertiesWithQuery checks SSPs for sensitive keys before
        // sending them.
        if (m_settings.m_testSensitiveDataInSsp) {
            LogUtilities.logWarning("TestSensitiveDataInSsp is enabled. This should be used for testing purposes only.", m_log);
        }

        m_definedSettings.put("SensitiveKeysInSsp", true);
        // Comma-separated key names; testSensitiveDataInSsp trims each one and skips empty
        // entries.
        m_settings.m_sensitiveKeysInSsp = readOptionalStringSetting(
                connectionSettings, "SensitiveKeysInSsp",
                "UID,Username,PWD,Password");

        m_definedSettings.put("UseLegacyCatalogRemovalLogic", true);
        m_settings.m_useLegacyCatalogRemovalLogic = readOptionalBooleanSetting(
                connectionSettings,
                "UseLegacyCatalogRemovalLogic",
                false,
                HiveJDBCMessageKey.CONN_CONF_ERROR);

        m_definedSettings.put("EnableCatalogRemovalForTest", true);
        m_settings.m_enableCatalogRemovalForTest = readOptionalBooleanSetting(
                connectionSettings,
                "EnableCatalogRemovalForTest",
                false,
                HiveJDBCMessageKey.CONN_CONF_ERROR);

        // HTTP retry settings
        HiveCommonConnectionUtils.readHttpRetrySettings(connectionSettings, 
        		m_settings.m_supportedHttpRetryType, 
        		m_settings.m_thriftHTTPSettings.m_httpRetrySettingsList,
        		getWarningListener());
        
        //HTTP error emulation settings
        HiveCommonConnectionUtils.readHttpErrorEmulationSettings(connectionSettings, 
        		m_settings.m_thriftHTTPSettings.m_httpErrorEmulationSettingsMap,
        		getWarningListener());
        // Registered after the emulation reader runs so both keys stay out of the SSP map.
        m_definedSettings.put("EnableHttpErrorTesting", true);
        m_definedSettings.put("HttpEmulatedError", true);
        
        // ZooKeeper Settings
        HiveCommonConnectionUtils.readZookeeperSettings(connectionSettings, 
                                                        m_settings.m_zookeeperSettings,
                                                        getWarningListener(),
                                                        m_log);

        // SSO Settings
        if(AuthMech.SAML_2_0 == m_settings.m_authMech) {
        	// SSO settings are read only for SAML_2_0; rectifyAuthMech has already required HTTP
        	// transport for it.
        	HiveCommonConnectionUtils.readSSOSAMLSettings(connectionSettings, m_settings, m_definedSettings, m_log);
        }

        // These settings are handled directly by the zookeeper code
        m_definedSettings.put("EnableZkRoundRobinStrategy", true);
        m_definedSettings.put("EnableZookeeperTesting", true);
        m_definedSettings.put("ZKTestHosts", true);
        m_definedSettings.put("ZKTestIndices", true);
        m_definedSettings.put("ZKTestSetCallIndex", true);
        m_definedSettings.put("MaxNumServerLists", true);

        m_definedSettings.put("EnableMultipleCatalogSupport", true);
        // The default is the field's current value, which a subclass may have set through its
        // hooks.
        m_settings.m_requestEnableMultiCatalog = readOptionalBooleanSetting(
                connectionSettings, "EnableMultipleCatalogSupport",
                m_settings.m_requestEnableMultiCatalog,
                HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);

        // Allow the driver-specific subclass to set its properties
        setDriverSpecificSettings();

        // Direct results and Arrow settings
        m_definedSettings.put("EnableDirectResults", true);
        // Reads the default from the field after setDriverSpecificSettings has run, so a subclass
        // can change the default and the user can still override it.
        m_settings.m_enableDirectResults = readOptionalBooleanSetting(
                connectionSettings, "EnableDirectResults",
                m_settings.m_enableDirectResults,
                HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);

        m_definedSettings.put("EnableArrow", true);
        // Overrides the driver's Arrow capability set at the start; later Arrow settings depend on
        // the final value.
        m_settings.m_enableArrow = readOptionalBooleanSetting(
                connectionSettings, "EnableArrow",
                m_settings.m_enableArrow,
                HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);

        m_definedSettings.put("MaxBytesPerFetchRequest", true);
        m_definedSettings.put("ArrowTimestampAsString", true);
        // The byte limit and timestamp format apply only with Arrow; both keys are registered
        // either way so they never become SSPs.
        if (m_settings.m_enableArrow)
        {
            m_settings.m_arrowMaxBytesPerFetch = 
                    HiveCommonConnectionUtils.readOptionalPositiveLongSetting(
                            connectionSettings, 
                            "MaxBytesPerFetchRequest",
                            DEFAULT_ARROW_FETCH_MAX_BYTES,
                            getConnectionLog(),
                            getWarningListener());

            // Enforce the lower bound on the bytes per fetch
            if (m_settings.m_arrowMaxBytesPerFetch < MIN_ARROW_FETCH_MAX_BYTES)
            {
                // Example: a requested 1000000 becomes 5000000.
                m_settings.m_arrowMaxBytesPerFetch = MIN_ARROW_FETCH_MAX_BYTES;
            }

            // Default true, set at the start of establishConnection.
            m_settings.m_arrowTimestampAsString = readOptionalBooleanSetting(
                    connectionSettings, "ArrowTimestampAsString",
                    m_settings.m_arrowTimestampAsString,
                    HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);
        }

        // Downloadable results
        HiveCommonConnectionUtils.readDownloadableResultSettings(connectionSettings,
                m_settings.m_downloadableResultSettings, m_definedSettings, m_settings.m_serverSSLSettings, getConnectionLog(),
                getWarningListener());
        // Default is the field's current value, possibly set by a subclass.
        m_definedSettings.put("EnableQueryResultLZ4Compression", true);
        m_settings.m_isEnableQueryResultLZ4Compression = readOptionalBooleanSetting(connectionSettings,
                "EnableQueryResultLZ4Compression", m_settings.m_isEnableQueryResultLZ4Compression,
                HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);

        // The local folders staging operations (PUT, GET) may read and write, separated by ','
        m_definedSettings.put("StagingAllowedLocalPaths", true);
        Variant stagingAllowedLocalPaths = getOptionalSetting("StagingAllowedLocalPaths", connectionSettings);
        if (null != stagingAllowedLocalPaths)
        {
            // Split on commas without trimming; Arrays.asList gives a fixed-size list backed by
            // the array.
            m_settings.m_stagingAllowedLocalPaths = Arrays.asList(stagingAllowedLocalPaths.getString().split(","));
        }

        m_definedSettings.put("EnableFetchHeartbeat", true);
        // Default true; an invalid value keeps true and warns.
        m_settings.m_isEnableHeartBeat = 
            readOptionalBooleanSetting(connectionSettings, 
                                       "EnableFetchHeartbeat",
                                       true,
                                       HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR); 

        m_definedSettings.put("FetchHeartbeatInterval", true);
        // Zero or negative values are left to the shared reader, which supplies
        // DEFAULT_HEART_BEAT_INTERVAL when the key is absent.
        m_settings.m_heartBeatInterval = 
            readOptionalPositiveIntegerSetting(connectionSettings, 
                                               "FetchHeartbeatInterval",
                                               DEFAULT_HEART_BEAT_INTERVAL);

        // The helper registers its own keys in m_definedSettings.
        HiveCommonConnectionUtils.readTelemetrySettings(connectionSettings, m_settings, m_definedSettings,
                getConnectionLog(), getWarningListener());

        m_definedSettings.put("databricks.catalog", true);
        // Default null when the key is absent; registering it keeps it from being sent again as a
        // plain SSP.
        m_settings.m_databricksCatalogSSP = readOptionalStringSetting(connectionSettings,
                "databricks.catalog",
                null);

        m_definedSettings.put("UseSqlStateFromServer", true);
        m_settings.m_useSqlStateFromServer = 
            readOptionalBooleanSetting(connectionSettings, 
                                       "UseSqlStateFromServer",
                                       true,
                                       HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR); 

        m_definedSettings.put("ApplySSPWithQueries", true);
        // A valid 0 or 1 sets the was-read flag; an invalid value leaves {false, false} and warns.
        boolean[] bypassChecksAndApplySSPWithQueries = readOptionalBooleanIfSet(
                connectionSettings, "ApplySSPWithQueries",
                false,
                HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);
        // The bypass is on whenever the key was given with 0 or 1, or the branding flag is set:
        // ApplySSPWithQueries=0 gives bypass true, apply false.
        m_settings.m_bypassChecksForSSPWithQueries = bypassChecksAndApplySSPWithQueries[CONN_SETTING_WAS_READ_IDX] | BrandingPreferences.bypassCheckForApplySSPWithQueries;
        // The apply flag itself is what configureSettingsAfterEstablishConnection checks before
        // sending SSPs as SET queries.
        m_settings.m_applySSPWithQueries = bypassChecksAndApplySSPWithQueries[CONN_SETTING_VALUE_IDX];

        /* Track which properties we've explicitly checked - any remaining are treated
         * as session-specific parameters.
         */

        setDefinedSettings();

        // Populate SSPs names map
        initializeSSPMap(connectionSettings);

        // No SocketTimeOut key means test mode, in which connectToServer uses the login timeout
        // (or 30000 ms) while connecting and then clears the socket timeout.
        boolean isTest = (null == soTimeoutV);

        // Try to connect to the database.
        connectToServer(loginTimeoutSeconds ,isTest);
        
        // Runs only after a client exists, because it reads Arrow state and metadata from
        // m_hiveClient.
        configureSettingsAfterEstablishConnection(connectionSettings);
	}

    /**
     * Connect to the server via the associated client.
     * 
     * @param loginTimeout  timeout in seconds to wait for socket connect and handshake 
     *     requests to complete
     * @param testMode  true => connect for a test operation (DataSource validation, etc.)
     * @throws ErrorException if an error occurs
     */
    protected void connectToServer(int loginTimeout, boolean testMode) 
        throws ErrorException {
    	
    	// Chooses the socket timeout used while connecting, creates the client, then sets the
    	// post-connect socket timeout if it differs from the one used during the handshake.
    	LogUtilities.logFunctionEntrance(getConnectionLog());
    	
        // Fast connect skips all timeout adjustment and creates the client with whatever timeout
        // the settings hold.
        if (!m_settings.m_fastConnect) {        	           
    		/* Keep the socket timeout no larger than the login timeout so the connection
    		 * attempt times out properly.
    		 */
            LogUtilities.logDebug("socketTimeout = " + m_settings.m_timeout/1000+", loginTimeout = "+loginTimeout, m_log);
    		// Restored after creation, unless the rules below replace it with 0.
    		int currentSocketTimeout = m_settings.m_timeout; // save original socket timeout
    		int loginTimeOutMillis = loginTimeout * 1000;
        
    		// A nonzero login timeout caps the socket timeout: SocketTimeOut 60 s with login 30 s
    		// connects with 30000 ms, while 10 s with login 30 s keeps 10000 ms unless in test
    		// mode.
    		if (0 != loginTimeout) {
    			/* If user did not set socket timeout explicitly or set a value larger than
    			 * loginTimeout, set it to the equal value.
    			 */
    			if (0 == m_settings.m_timeout || 
    				(m_settings.m_timeout > loginTimeOutMillis)
    						|| testMode) {
    				// Test mode always uses the full login timeout, even if a smaller socket
    				// timeout was set.
    				m_settings.m_timeout = loginTimeOutMillis;
                	LogUtilities.logDebug("SocketTimeout is: " + m_settings.m_timeout/1000 + 
                    		" seconds for test", m_log);
    			}
    		} else if (testMode) {
    			// No login timeout in test mode: the connect attempt uses
    			// DEFAULT_CONNECTION_TIMEOUT, 30000 ms.
    			m_settings.m_timeout = DEFAULT_CONNECTION_TIMEOUT;
            	LogUtilities.logDebug("SocketTimeout is: " + m_settings.m_timeout/1000 + 
                		" seconds for test", m_log);
    		}
    		
            /* Create and initialize the appropriate client. */
    		m_hiveClient = getClientFactory().createClient(m_settings, 
    				m_log, 
    				getWarningListener());
    		
    		// In test mode, with SocketTimeoutAfterConnected off, or on servers without async
    		// support, the connected socket gets timeout 0.
    		if (testMode 
    					|| !m_settings.m_socketTimeoutAfterConnected 
    					|| !m_settings.m_platformVersionUtils.supportsAsynchronousOperations(m_settings.m_serverVersion)) {
                currentSocketTimeout = 0;
            }

            // Need to set the socket timeout back to original value if it has changed.
            if (currentSocketTimeout != m_settings.m_timeout) {

                // Service discovery is turned off while the socket timeout is reset
                ServiceDiscoveryMode oldServiceDiscovery = m_settings.m_serviceDiscoveryMode;
                // Discovery is turned off while the timeout is applied, and the saved mode is put
                // back after.
                m_settings.m_serviceDiscoveryMode = ServiceDiscoveryMode.NO_SERVICE_DISCOVERY;
                m_settings.m_timeout = currentSocketTimeout;
                // Changes the live client's socket, not just the stored setting.
                m_hiveClient.setSocketTimeout(currentSocketTimeout);
                LogUtilities.logDebug("socketTimeout is set back to " + m_settings.m_timeout + " seconds", m_log);
            
                // restore value
                m_settings.m_serviceDiscoveryMode = oldServiceDiscovery;
            }
        } else {
            /* Create and initialize the appropriate client. */
            m_hiveClient = getClientFactory().createClient(m_settings, m_log, getWarningListener());
        }
    }

	/**
	 * Returns the platform specific connection log file name prefix.
	 */
	protected abstract String getConnectionLogFileName();
	
	/**
	 * Returns the platform specific product details handler
	 */
	protected abstract ProductInfoHandler getProductInfoHandler();
	
    /**
     * Returns the Hive client for this connection.
     * 
     * @return the Hive client
     */
    public IHiveClient getClient()
    {
        // Same field as getHiveClient; null until connectToServer creates the client.
        return m_hiveClient;
    }

	/**
	 * Returns the namespace specific client factory.
	 */
	public IHiveClientFactory getClientFactory() {
		// The factory comes from the driver in the constructor, so it is available before
		// establishConnection runs.
		return m_factory;
	}

	/**
	 * Like cancelDelegationToken, works only with an HS2Client and wraps non-ErrorException
	 * failures with the owner and renewer as parameters.
	 */
	public String getDelegationToken(String owner, String renewer) throws ErrorException {
        if (m_hiveClient instanceof HS2Client) {
            try {
                // Rewrites the token into the URL-safe Base64 alphabet without padding: "ab+/c=="
                // becomes "ab-_c".
                return ((HS2Client)m_hiveClient).getDelegationToken(owner, renewer).replace("=", "").replace("+", "-").replace("/", "_");
            } 
            catch (ErrorException e) {
                throw e;
            } 
            catch (Exception e) {
                ErrorException ex = 
                    HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.GET_DELEGATION_TOKEN_ERR.name(), 
                    		new String[] {e.getMessage(), owner, renewer} );
                ex.initCause(e);
                throw ex;
            }
        } 
        else {
            // Also thrown before connecting, when m_hiveClient is null.
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(), "getDelegationToken");
        }
    }
	
    /**
     * Returns the Hive client for this connection.
     * 
     * @return the Hive client
     */
    public IHiveClient getHiveClient() {
        // Returns the client created by connectToServer; null before that or after a failed
        // creation.
        return m_hiveClient;
    }
    
    /**
     * Returns the settings for this connection.
     * 
     * @return the settings for this connection
     */
	public HiveJDBCSettings getSettings()
    {
        // The live settings object, not a copy; statements and the client read the same instance.
        return m_settings;
    }
    
    /**
     * Returns the primary thread pool for use by asynchronous requests.
     * 
     * @return the thread pool.
     */
    public ExecutorService getThreadPool()
    {
        // Pool with no core threads and a SynchronousQueue: each submission starts a new thread
        // unless an idle one is free, and idle threads end after 60 seconds.
        return m_threadPool;
    }

    /**
     * Processes an exception that was raised during a connection attempt.
     * 
     * We override this so we can throw a login timeout exception which includes information 
     * about which step of the connection process timed out.
     *  
     * @param e the exception to handle.
     */
    @Override
    public void handleException(Exception e) throws ErrorException {
        // Unwraps exactly three levels: e's cause must be an ErrorException whose cause is a
        // TTransportException with a further cause; only then are timeout causes mapped to a
        // login-timeout error.
        if (null != e && 
            !(e instanceof TimeoutException) /* catch generic timeout exceptions below in super() call */) {

            // Check for socket read timeout
            //
            // Note: We cannot throw login timeout exception if a socket read
            // times out because connection is established at that time
            // and we might retry a query expecting a new connection.
            
            Throwable currentCause = e.getCause();
            // Any other shape of exception goes straight to the base handler.
            if ((null != currentCause) && currentCause instanceof ErrorException) {
                currentCause = currentCause.getCause();
                if((null != currentCause) && currentCause instanceof TTransportException &&
                   null != currentCause.getCause()) {
                    if(currentCause.getCause() instanceof SocketTimeoutException) {
                        // A SocketTimeoutException during connection becomes CONN_LOGINTIMEOUT_ERR
                        // with the transport message, or "Unknown" when that message is null.
                        ErrorException customEx = new ErrorException(
                                DiagState.DIAG_CONN_TIMEOUT_EXPIRED, 
                                105,
                                CommonJDBCMessageKey.CONN_LOGINTIMEOUT_ERR.name(), 
                                new String[]{(null != currentCause.getMessage()) ? currentCause.getMessage() : "Unknown" });
                        customEx.initCause(currentCause);
                        throw customEx;
                    }

                    // A ConnectException counts as a timeout only if its message contains
                    // "connection timed out" in any case; other connect failures such as a refused
                    // connection go to the base handler.
                    if(currentCause.getCause() instanceof ConnectException) {
                        String msg = currentCause.getCause().getMessage();
                        if (null != msg && 
                            msg.toLowerCase().contains("connection timed out")) {
                            ErrorException customEx = new ErrorException(
                                    DiagState.DIAG_CONN_TIMEOUT_EXPIRED, 
                                    105,
                                    CommonJDBCMessageKey.CONN_LOGINTIMEOUT_ERR.name(), 
                                    new String[]{(null != currentCause.getMessage()) ? currentCause.getMessage() : "Unknown" });
                            customEx.initCause(currentCause);
                            throw customEx;
                        }
                    }
                    
                }
            }
        }

        // Reached for TimeoutException, null and every unmapped case; the base class decides how
        // to report them.
        super.handleException(e);
    }

    /**
     * Reports the stored flag only; establishConnection sets it false and this class sets nothing
     * else, so any true value comes from elsewhere.
     */
    @Override
    public boolean isAlive() {
        return this.m_settings.m_isConnAlive;
    }

    /**
     * Intercepts Auth_AccessToken, matched case-insensitively, only once OAuth settings exist, so
     * a token can be swapped in on a live connection.
     */
    @Override
    public void setClientInfoProperty(String name, String value)
    		throws ClientInfoException {
        LogUtilities.logFunctionEntrance(m_log, name);
        // The new token replaces the stored one and the refresh flag tells later requests to start
        // using it.
        if("Auth_AccessToken".equalsIgnoreCase(name) && null != m_settings.m_oAuthSettings) {
            m_settings.m_oAuthSettings.m_accessToken = value;
            m_settings.m_oAuthSettings.m_refreshAccessToken = true;
            // With masking on, the client-info store keeps the masked value from
            // setOAuthProperties instead of the new token.
            if(!m_settings.m_oAuthSettings.m_maskClientInfoAccessToken) {
            	super.setClientInfoProperty("Auth_AccessToken", value);
            }
        } else{
        	// Every other name, and the token when no OAuth settings exist, is stored by the base
        	// class as given.
        	super.setClientInfoProperty(name, value);
        }
    }
	
    
    /**
     * Same pattern as the cancel and get token methods, but the wrapped message uses the localized
     * exception message.
     */
    public void renewDelegationToken(String delegationToken) throws ErrorException {
        if (m_hiveClient instanceof HS2Client) {
            try {
                ((HS2Client)m_hiveClient).renewDelegationToken(delegationToken);
            } 
            catch (ErrorException e) {
                throw e;
            } 
            catch (Exception e) {
                ErrorException ex = 
                    HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.RENEW_DELEGATION_TOKEN_ERR.name(), 
                    		new String[]{e.getLocalizedMessage(), delegationToken});
                ex.initCause(e);
                throw ex;
            }
        } 
        else {
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(), "renewDelegationToken");
        }
    }
    
    /**
     * Three cases: test catalog removal wins, otherwise the query is translated unless native
     * queries are on, and native mode returns the text unchanged.
     */
    @Override
    public String toNativeSQL(String query) throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), query);
        if(m_settings.m_enableCatalogRemovalForTest) {
            return HiveCommonQueryTranslationUtils.stripCatalogName(query, getConnectionLog(), m_settings, getWarningListener());
        }
        else if(!m_settings.m_useNativeQuery) {
            // Quote characters that each escape themselves, passed so comment parsing does not
            // treat comment markers inside quoted text as comments.
            final Map<Character, Character> escapeMap = new HashMap<Character, Character>();
            
            escapeMap.put('\'', '\'');
            escapeMap.put('"', '"');
            escapeMap.put('`', '`');

            // Creates a statement and data engine just to translate; whether comment hints are
            // kept depends on the server version.
            return ((HiveJDBCDataEngine) createStatement().createDataEngine()).translate(ParseQueryUtils.parseCommentsOnSingleQuery(query, m_settings.m_platformVersionUtils.supportsQueryCommentHints(m_settings.m_serverVersion), escapeMap));
        }
        else {
            return query;
        }
    }
	
    /**
     * Validates a settings map without connecting: it builds the log, fills a separate partial
     * HiveJDBCSettings from a few keys, marks keys as required or optional in the response map,
     * and hands all three to the overridable hook.
     */
    @Override
    public ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap requestMap) throws ErrorException {
    	LogUtilities.logFunctionEntrance(getConnectionLog());
    	
    	// Defaults when keys are absent: logging off, no path and an empty namespace.
    	String logPath = null;
    	LogLevel logLevel = LogLevel.OFF;
    	String logNameSpace = "";

    	Variant logPathV = getOptionalSetting("LogPath", requestMap);
    	Variant logLevelV = getOptionalSetting("LogLevel", requestMap);
    	Variant logNameSpaceV = getOptionalSetting("LogNamespace", requestMap);

    	if(null != logPathV) {
    		logPath = logPathV.getString();
    	}

    	if(null != logLevelV) {
    		logLevel = LogLevel.getLogLevel(logLevelV.getString());
    	}

    	if(null != logNameSpaceV) {
    		logNameSpace = logNameSpaceV.getString();
    	}

    	// createConnectionLog only creates a logger the first time, so a log level given on a
    	// later call is ignored.
    	createConnectionLog(logLevel, logPath, logNameSpace);

    	// m_settings is not touched; only the hook below sees these partial values.
    	final HiveJDBCSettings newSettings = new HiveJDBCSettings();
    	newSettings.m_serverSSLSettings = new SSLSettings();
    	final ConnSettingResponseMap responseMap = new ConnSettingResponseMap();

    	// Unlike establishConnection, a non-numeric AuthMech throws here instead of falling back,
    	// and no rectification runs.
    	Variant authMech = getOptionalSetting("AuthMech", requestMap);
    	if(authMech != null) {
    		try {
    			AuthMech authMechValue =  AuthMech.getAuthMech(authMech.getInt());
    			if(null != authMechValue) {
    				newSettings.m_authMech = authMechValue;
    			}
    		} catch (Exception e) {
    			ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_CONF_ERROR.toString(), e.getMessage());
    			ex.initCause(e);
    			throw ex;
    		}
    	}

    	Variant hiveServerTypeV = getOptionalSetting("HiveServerType", requestMap);
    	if(null != hiveServerTypeV) {
    		try {
    			int hiveServerTypeValue = hiveServerTypeV.getInt();
    			// Only 1 and 2 are mapped; other integers leave the server type unset in
    			// newSettings.
    			if(1 == hiveServerTypeValue){
    				newSettings.m_hiveServerType = HiveServerType.HiveServer1;
    			}
    			else if(2 == hiveServerTypeValue){
    				newSettings.m_hiveServerType = HiveServerType.HiveServer2;
    			}
    		} catch (Exception e) {
    			ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_HIVESERVERTYPE_ERR.name(), e.getMessage());
    			ex.initCause(e);
    			throw ex;
    		}
    	}

    	Variant serverSSLV = getOptionalSetting("ssl", requestMap);
    	// Writes into this connection's m_definedSettings, which establishConnection also uses for
    	// SSP filtering.
    	m_definedSettings.put("ssl", true);
    	if(null != serverSSLV) {
    		try {
    			final boolean serverSSL = (serverSSLV.getInt() == 1) ? true : false;
    			if(serverSSL) {
    				newSettings.m_serverSSLSettings.m_enableSSL = true;
    			}
    			else{
    				newSettings.m_serverSSLSettings.m_enableSSL = false; 
    			}
    		} catch (Exception e) {
    			String errorParams[] = { "ssl", serverSSLV.getString(), "0 , 1" };
    			ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_CONF_ERROR.name(), errorParams);
    			ex.initCause(e);
    			throw ex;
    		}
    	} 

    	Variant transportModeV = getOptionalSetting("transportMode", requestMap);
    	if(null != transportModeV) {
    		final String transportModeStr = transportModeV.getString();
    		if(transportModeStr.equalsIgnoreCase("http")) {
    			newSettings.m_transportMode = TransportMode.HTTP;
    		}
    		else if(transportModeStr.equalsIgnoreCase("binary")) {
    			newSettings.m_transportMode = TransportMode.BINARY; 
    		}
    		else {
    			// Any string other than http or binary means SASL here, without the warning given
    			// during connection.
    			newSettings.m_transportMode = TransportMode.SASL;
    		}
    	}

    	// Marks the key as optional in the response before its value is inspected.
    	verifyOptionalSetting("ServiceDiscoveryMode", requestMap, responseMap);
    	Variant serviceDiscoveryModeV = getOptionalSetting("ServiceDiscoveryMode", requestMap); 
    	// An explicit NO_SERVICE_DISCOVERY value wins over any zk or AOSSStatusEndpoints key.
    	if(null != serviceDiscoveryModeV &&
    			ServiceDiscoveryMode.NO_SERVICE_DISCOVERY.name().equalsIgnoreCase(serviceDiscoveryModeV.getString())) {
    		newSettings.m_serviceDiscoveryMode = ServiceDiscoveryMode.NO_SERVICE_DISCOVERY;
    	} else {
    		Variant zkNamespaceV = getOptionalSetting("zk", requestMap);
    		Variant aossEndpointsV = getOptionalSetting("AOSSStatusEndpoints", requestMap);
    		getOptionalSetting("Host", requestMap);

    		// ZooKeeper is chosen when a zk key or the ZOOKEEPER mode is given, but only if the
    		// factory supports it.
    		if((null != zkNamespaceV ||
    				(null != serviceDiscoveryModeV && 
    				ServiceDiscoveryMode.ZOOKEEPER.name().equalsIgnoreCase(serviceDiscoveryModeV.getString()))) && 
    				m_factory.supportServiceDiscoveryMode(ServiceDiscoveryMode.ZOOKEEPER, getConnectionLog())) {

    			newSettings.m_serviceDiscoveryMode = ServiceDiscoveryMode.ZOOKEEPER;
    		} else if (null != aossEndpointsV || 
    				(null != serviceDiscoveryModeV && 
    				ServiceDiscoveryMode.AOSS.name().equalsIgnoreCase(serviceDiscoveryModeV.getString()) &&
    				m_factory.supportServiceDiscoveryMode(ServiceDiscoveryMode.AOSS, getConnectionLog()))) {

    			// An AOSSStatusEndpoints key alone selects AOSS without the factory check; the
    			// explicit AOSS mode needs factory support.
    			newSettings.m_serviceDiscoveryMode = ServiceDiscoveryMode.AOSS;
    		} else {
    			// Nothing recognized: treat as a direct host connection, so Host becomes required
    			// below.
    			newSettings.m_serviceDiscoveryMode = ServiceDiscoveryMode.NO_SERVICE_DISCOVERY;
    		}
    	}

    	// Host and port are only checked when no service discovery is used.
    	if (ServiceDiscoveryMode.NO_SERVICE_DISCOVERY == newSettings.m_serviceDiscoveryMode) {
    		// Host and Port only matter for direct connections; discovery modes find the server
    		// themselves.
    		verifyRequiredSetting("Host", requestMap, responseMap);
    		// isPortRequired decides whether Port is reported as required or optional.
    		if(isPortRequired()) {
    			verifyRequiredSetting("Port", requestMap, responseMap);
    		}
    		else {
    			verifyOptionalSetting("Port", requestMap, responseMap);
    		}
    	}

    	// DatabaseType is required in every mode, matching the getRequiredSetting call in
    	// establishConnection.
    	verifyRequiredSetting("DatabaseType", requestMap, responseMap);

    	// The rest are only reported as optional keys; their values are not validated here.
    	verifyOptionalSetting("DefaultStringColumnLength", requestMap, responseMap);
    	verifyOptionalSetting("AsyncExecPollInterval", requestMap, responseMap);
    	verifyOptionalSetting("RowsFetchedPerBlock", requestMap, responseMap);
    	verifyOptionalSetting("AuthMech", requestMap, responseMap);
    	verifyOptionalSetting("SocketTimeOut", requestMap, responseMap);
    	verifyOptionalSetting("DelegationUID", requestMap, responseMap);
    	verifyOptionalSetting("ConnSchema", requestMap, responseMap);
    	verifyOptionalSetting("ssl", requestMap, responseMap);
    	verifyOptionalSetting("CatalogSchemaSwitch", requestMap, responseMap);
    	verifyOptionalSetting("PreparedMetaLimitZero", requestMap, responseMap);
    	verifyOptionalSetting("UseNativeQuery", requestMap, responseMap);
    	verifyOptionalSetting("UseCustomTypeCoercionMap", requestMap, responseMap);
    	verifyOptionalSetting("StripCatalogName", requestMap, responseMap);
    	verifyOptionalSetting("AutomaticColumnRename", requestMap, responseMap);
        verifyOptionalSetting("DelegationToken", requestMap, responseMap);
        verifyOptionalSetting("ServerVersion", requestMap, responseMap);
        verifyOptionalSetting("FastConnection", requestMap, responseMap);
        verifyOptionalSetting("NonSSPs", requestMap, responseMap);
        verifyOptionalSetting("SocketFactory", requestMap, responseMap);
        verifyOptionalSetting("SocketFactoryArg", requestMap, responseMap);
        verifyOptionalSetting("DnsResolver", requestMap, responseMap);
        verifyOptionalSetting("DnsResolverArg", requestMap, responseMap);
        verifyOptionalSetting("krbJAASFile", requestMap, responseMap);

    	// The hook's return value becomes the result, so a subclass can add its own required or
    	// optional keys.
    	return updateConnectionSettings(newSettings, requestMap, responseMap);

    } 

	/**
     * Allow derived classes to post custom connection messages.
     * 
     * @param newSettings  new connection settings being applied
     * @param requestMap  current connection settings
     * @param responseMap  response map to be sent once settings are applied
     * @return the response map to be sent once setting are applied
     */
    public ConnSettingResponseMap updateConnectionSettings(HiveJDBCSettings newSettings,
      			ConnSettingRequestMap requestMap, 
      			ConnSettingResponseMap responseMap) {

        // Returns the response map unchanged.
        return responseMap;
    }

    /**
     * Provides access to the scala helper function factory.
     */
    public abstract IHiveCustomScalarFnFactory getScalarFnHelper();
	
	/**
	 * Whether we require port number to be set by user or not. 
	 * i.e port is an optional parameter or not  
	 */
	protected boolean isPortRequired() {
		// Optional by default
		// If a driver requires port number, then this function is overridden and
		// return true.
		return false;
	}
	
	/**
     * Allow driver-specific subclasses to perform additional initialization.
     */
    protected void setDriverSpecificSettings() {
	}
	
	/**
     * Create the connection log with the given settings.
     * 
     * @param logLevel  logging level
     * @param logPath  directory where the log will be written
     * @param logNameSpace  log namespace
     */
    protected void createConnectionLog(LogLevel logLevel, String logPath, String logNameSpace) {
        // The prefix is computed outside the lock so only the counter and logger creation are
        // serialized.
        String logPrefix = getConnectionLogFileName();

        // The lock guards the static counter shared by all connections, so each logger file name
        // gets a distinct number.
        synchronized (s_loggerLock) {
            // Only the first call creates a logger; later calls with other levels or paths have no
            // effect.
            if (null == m_log) {
                // The counter increments after use: the first connection's log is the prefix
                // followed by 0, the next by 1.
                String fileName = logPrefix + Integer.toString(s_connectionID++);
                m_log = new DSILogger(fileName, logLevel, logPath, logNameSpace);
                // The logger uses this connection's locale.
                m_log.setLocale(this.getLocale());
            }
        }        
    }

    /**
     * Configure additional driver settings after opening a connection.
     * 
     * @param connectionSettings  the map of settings used to open the connection
     * @throws ErrorException if an error occurs
     */
    protected void configureSettingsAfterEstablishConnection(ConnSettingRequestMap connectionSettings)
        throws ErrorException {

        // Second phase of setup, after the client exists: it reads settings that depend on the
        // server version or the client, such as Arrow and DML defaults.
        LogUtilities.logFunctionEntrance(getConnectionLog());
    	
        // With ZooKeeper the port comes from discovery, so any Port key is kept out of SSPs.
        if(ServiceDiscoveryMode.ZOOKEEPER == m_settings.m_serviceDiscoveryMode) {
        	m_definedSettings.put("Port", true);
        }
            
        // These keys were already registered by setDefinedSettings before the SSP map was built;
        // registering them again changes nothing.
        m_definedSettings.put("DisableTranslatedToOriginalQueryFallback", true);
        m_settings.m_disableTranslatedToOriginalQueryFallback = readOptionalBooleanSetting(
                   connectionSettings,
                   "DisableTranslatedToOriginalQueryFallback",
                   false,
                   HiveJDBCMessageKey.CONN_CONF_ERROR);

        // Set TableName and IsTemporary column indices
        m_settings.m_tableNameColIndex = m_settings.m_platformVersionUtils.getTableNameColIndex(m_settings.m_serverVersion);
        // Version-based defaults first; a non-negative user index then replaces them, while a
        // negative one is ignored without a warning.
        m_settings.m_isTemporaryColIndex = m_settings.m_platformVersionUtils.getIsTemporaryColIndex(m_settings.m_serverVersion);
        m_definedSettings.put("ShowTablesTableNameColIdx", true);
        Variant tableNameColIdx = getOptionalSetting("ShowTablesTableNameColIdx", connectionSettings);
        if (null != tableNameColIdx) {
            try {
                int idx = tableNameColIdx.getInt();
                m_settings.m_tableNameColIndex = 0 <= idx ? idx : m_settings.m_tableNameColIndex;
            } catch (Exception e) {
                // A non-integer index keeps the version default and warns, with no null check on
                // the listener.
                getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                        HiveCommonJDBC.HIVE_ERROR, 
                        HiveJDBCMessageKey.CONN_SHOW_TABLES_TABLE_NAME_COL_IDX.name()) );
            }
        }

        m_definedSettings.put("ShowTablesIsTempTableColIdx", true);
        Variant isTemporaryColIdx = getOptionalSetting("ShowTablesIsTempTableColIdx", connectionSettings);
        if (null != isTemporaryColIdx) {
            try {
                int idx = isTemporaryColIdx.getInt();
                // Same rule as the table-name index: 0 or more is used, negative is ignored.
                m_settings.m_isTemporaryColIndex = 0 <= idx ? idx : m_settings.m_isTemporaryColIndex;
            } catch (Exception e) {
                getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                        HiveCommonJDBC.HIVE_ERROR, 
                        HiveJDBCMessageKey.CONN_SHOW_TABLES_IS_TEMP_TABLE_COL_IDX.name()) );
            }
        }

        m_definedSettings.put("RenameJoinColumn", true);
        // Default false; an invalid value keeps false and warns.
        m_settings.m_renameJoinColumn = readOptionalBooleanSetting(
                connectionSettings, "RenameJoinColumn",
                false,
                HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);

        m_definedSettings.put("GetTablesWithQuery", true);
        m_definedSettings.put("GetSchemasWithQuery", true);
        m_definedSettings.put("GetColumnsWithQuery", true);
        // True if any of the three query-based catalog lookups is on, using whatever values those
        // fields hold at this point.
        m_settings.m_forceCurrentCatalogOnlyForCatalogFunc = 
                m_settings.m_getTablesWithQuery || m_settings.m_getSchemasWithQuery || m_settings.m_getColumnsWithQuery;

        m_definedSettings.put("ServerReturnsCorrectNullability", true);
        // Default depends on whether the resolved server version supports nullability in
        // getColumns.
        m_settings.m_isServerReturnsCorrectNullability = 
            readOptionalBooleanSetting(connectionSettings, 
                                       "ServerReturnsCorrectNullability",
                                       m_settings.m_platformVersionUtils.supportsGetColumnsAPINullability(m_settings.m_serverVersion),
                                       HiveJDBCMessageKey.CONN_CONF_ERROR);               

        // Whether CTE queries return a query result set.
        m_definedSettings.put("CteReturnsQueryResultSet", true);
        // Default is the field's current value, possibly set by a subclass.
        m_settings.m_cteQueryResultSet = 
            readOptionalBooleanSetting(connectionSettings, 
                                       "CteReturnsQueryResultSet",
                                       m_settings.m_cteQueryResultSet,
                                       HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR); 

        // Whether SET key = value queries return a query result set.
        m_definedSettings.put("SetKeyValueQueryResultSet", true);
        m_settings.m_setKeyValueQueryResultSet = 
            readOptionalBooleanSetting(connectionSettings, 
                                       "SetKeyValueQueryResultSet",
                                       m_settings.m_setKeyValueQueryResultSet,
                                       HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);

        // The Netty reflection property matters only when the client actually uses Arrow.
        if(m_hiveClient.isArrowEnabled()) {
            boolean arrowNettyReflectionProperty = true;
            m_definedSettings.put("ArrowNettyReflectionProperty", true);

            // An explicit setting wins; otherwise the Java version decides.
            if(null != getOptionalSetting("ArrowNettyReflectionProperty", connectionSettings)) {
                // Use the value provided in the connection settings
                arrowNettyReflectionProperty = readOptionalBooleanSetting(connectionSettings,
                                                                          "ArrowNettyReflectionProperty", 
                                                                          arrowNettyReflectionProperty, 
                                                                          HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);   
            } else {
                //Determine if should be true based on JDK Version
                try {
                    // Example: Java 1.8 gives 8 and leaves the property unset; Java 17 gives 17
                    // and sets it.
                    arrowNettyReflectionProperty = (parseJavaMajorVersion() > JDK_8_MAJOR_VER);
                } catch (Exception e) {
                    // If the version cannot be parsed, the property is set anyway.
                    arrowNettyReflectionProperty = true;
                }
            }

            if(arrowNettyReflectionProperty) {
                // System.setProperty is JVM-wide, so once set it affects every connection in the
                // process and is not cleared here.
                System.setProperty("com.nortevik.client.jdbc42.internal.io.netty.tryReflectionSetAccessible", "true");
            }
        }

        m_definedSettings.put("ConvertUnionToUnionAll", true);
        m_settings.m_convertUnionToUnionAll = readOptionalBooleanSetting(
                connectionSettings, "ConvertUnionToUnionAll",
                false,
                HiveJDBCMessageKey.CONN_CONF_ERROR);

        m_definedSettings.put("SupportsDefaultOrderBy", true);
        // Default depends on the server version's HQL support for a default ORDER BY.
        m_settings.m_supportsDefaultOrderBy = 
                readOptionalBooleanSetting(connectionSettings, 
                                           "SupportsDefaultOrderBy",
                                           m_settings.m_platformVersionUtils.hqlSupportsDefaultOrderBy(m_settings.m_serverVersion),
                                           HiveJDBCMessageKey.CONN_CONF_ERROR);

        m_definedSettings.put("EnableDMLResult", true);
        // Default comes from the platform utilities; a user 0 or 1 overrides it.
        m_settings.m_supportsDMLResults = 
                readOptionalBooleanSetting(connectionSettings, 
                        "EnableDMLResult",
                        m_settings.m_platformVersionUtils.supportsDMLResults(),
                        HiveJDBCMessageKey.CONN_CONF_ERROR);

        m_definedSettings.put("SupportsNumModifiedRows", true);
        m_settings.m_supportsNumRowsModified = 
                readOptionalBooleanSetting(connectionSettings, 
                        "SupportsNumModifiedRows",
                        m_settings.m_supportsNumRowsModified,
                        HiveJDBCMessageKey.CONN_CONF_ERROR);

        m_definedSettings.put("UnrecognizedStmtReturnsQueryResult", true);
        m_settings.m_unrecognizedStmtReturnsQueryResult = 
                readOptionalBooleanSetting(connectionSettings, 
                        "UnrecognizedStmtReturnsQueryResult",
                        m_settings.m_unrecognizedStmtReturnsQueryResult,
                        HiveJDBCMessageKey.CONN_CONF_ERROR);            

        // Apply SSP with queries if applicable. 
        if (m_settings.m_applySSPWithQueries) {
            // Sends the SSPs as SET queries only when ApplySSPWithQueries resolved to true;
            // otherwise they are left to the client.
            setServersidePropertiesWithQuery(connectionSettings);
        }

        // The product name and version the server reports (GetInfo), as DatabaseMetaData answers them.
        DatabaseMetadataInfo dbmdInfo = m_hiveClient.getDatabaseMetadataInfo();
        // Requires a non-null client; establishConnection calls this only after connectToServer
        // has created one.
        setProperty(29, new Variant(0, dbmdInfo.getDbmdProductName()));
        setProperty(30, new Variant(0, dbmdInfo.getDbmdProductVersion()));
    }

    /**
     * Determines whether the given auth mech and transport mode are valid as a pair.
     * 
     * @param serverSettings  the current Hive server settings
     * @return true if the auth mech is valid with the current transport mode.
     */
    protected boolean isAuthMechValid(HiveJDBCSettings serverSettings) {
        
        // Valid pairs: BINARY accepts NOAUTH or UIDPWD, SASL accepts the four listed mechanisms,
        // HTTP asks the platform.
        switch (serverSettings.m_transportMode) {
        case BINARY:
            return AuthMech.NOAUTH == serverSettings.m_authMech 
            || AuthMech.UIDPWD == serverSettings.m_authMech;
        case SASL:
            // NOAUTH is not valid with SASL, so an explicit sasl transport with NOAUTH falls back
            // to the platform default mechanism.
            return AuthMech.SASL_KERBEROS == serverSettings.m_authMech ||
    			   AuthMech.SASL_PLAIN_UID == serverSettings.m_authMech ||
          		   AuthMech.UIDPWD == serverSettings.m_authMech ||
          		   AuthMech.DELEGATION_TOKEN == serverSettings.m_authMech;
        case HTTP:
            // The HTTP check uses this connection's own version utilities rather than those of the
            // settings passed in.
            return m_settings.m_platformVersionUtils.supportsHttp(serverSettings.m_authMech);
        default:
        	// Any other transport mode is never valid.
        	return false;
        }
    }
    
    /**
     * Reads an optional connection parameter that should be a Boolean value.
     * 
     * @param requestMap  the map of connection settings
     * @param connParamName  the name of the connection parameter
     * @param defaultValue  default value to be used if no value is provided in the connection settings
     * @param warningMsgKey  if the parameter value is invalid, warningMsgKey indicates the warning message 
     *      to be posted.
     * @return the value of the specified parameter if a value was provided and is valid; otherwise,
     *      the specified default value is returned.
     */
    protected boolean readOptionalBooleanSetting(ConnSettingRequestMap requestMap, 
        String connParamName, boolean defaultValue, HiveJDBCMessageKey warningMsgKey) {

        // Only 1 and 0 are accepted; "2" or "true" keep the default and post a warning, whose
        // parameter order depends on the message key.
        boolean retVal = defaultValue;
        Variant v = getOptionalSetting(connParamName, requestMap); 

        if (null != v) {
            boolean isValidValue = true;

            try {
                // A non-numeric value makes getInt throw, which counts as invalid rather than
                // escaping.
                int valueAsInt = v.getInt();
                if (1 == valueAsInt) {
                    retVal = true;
                } else if (0 == valueAsInt) {
                    retVal = false;
                } else {
                    // An integer other than 0 or 1 is invalid, for example 2.
                    isValidValue = false;
                }
            } catch (Exception e) {
                isValidValue = false;
            }

            // No warning is posted when no listener is registered.
            if (!isValidValue && null != getWarningListener()) {

                // CONN_CONF_ERROR takes name, value and allowed values;
                // CONN_INVALID_CONN_PROP_VAL_ERR takes value, name and default. Any other key
                // gives no warning.
                if (HiveJDBCMessageKey.CONN_CONF_ERROR == warningMsgKey) {
                    String errorParams[] = {
                        connParamName, 
                        v.getString(), 
                        "0 or 1"};  

                    getWarningListener().postWarning(new Warning(
                        WarningCode.GENERAL_WARNING, 
                        HiveCommonJDBC.HIVE_ERROR,
                        warningMsgKey.name(),
                        errorParams));
                }
                else if(HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR == warningMsgKey) {

                    // Parameters for this key are value, name, then the default that was kept.
                    String errorParams[] = {
                        v.getString(), 
                        connParamName, 
                        String.valueOf(defaultValue) };
                    getWarningListener().postWarning(new Warning(
                        WarningCode.GENERAL_WARNING, 
                        HiveCommonJDBC.HIVE_ERROR, 
                        warningMsgKey.name(), 
                        errorParams)); 
                }
            }
        }

        return retVal;
    }

    /*
     * Helper method that reads the specified connection parameter if it is set in the request
     * map. The first element of the array indicates whether the parameter was set in the request
     * map, so that the method user can do special handling if a parameter is missing. The
     * second element of the array always indicates the value for the parameter, which is either
     * set by the user in the request map, or the default value.
     */
    protected boolean[] readOptionalBooleanIfSet(ConnSettingRequestMap requestMap, 
            String connParamName, boolean defaultValue, HiveJDBCMessageKey warningMsgKey) {
        
        // Returns {false, default} unless a valid 0 or 1 was given, so callers can tell an
        // explicit 0 from an absent key.
        boolean[] retVal = {false, defaultValue};
        Variant v = getOptionalSetting(connParamName, requestMap); 

        if (null != v) {
            boolean isValidValue = true;

            try {
                int valueAsInt = v.getInt();
                if (1 == valueAsInt) {
                    // Both slots are written only on a valid value; an invalid value keeps {false,
                    // default}.
                    retVal[CONN_SETTING_WAS_READ_IDX] = true;
                    retVal[CONN_SETTING_VALUE_IDX] = true;
                } else if (0 == valueAsInt) {
                    retVal[CONN_SETTING_WAS_READ_IDX] = true;
                    retVal[CONN_SETTING_VALUE_IDX] = false;
                } else {
                    // Invalid values warn exactly as in readOptionalBooleanSetting.
                    isValidValue = false;
                }
            } catch (Exception e) {
                isValidValue = false;
            }

            if (!isValidValue && null != getWarningListener()) {

                if (HiveJDBCMessageKey.CONN_CONF_ERROR == warningMsgKey) {
                    String errorParams[] = {
                            connParamName, 
                            v.getString(), 
                            "0 or 1"};  

                    getWarningListener().postWarning(new Warning(
                            WarningCode.GENERAL_WARNING, 
                            HiveCommonJDBC.HIVE_ERROR,
                            warningMsgKey.name(),
                            errorParams));
                }
                else if(HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR == warningMsgKey) {

                    String errorParams[] = {
                            v.getString(), 
                            connParamName, 
                            String.valueOf(defaultValue) };
                    getWarningListener().postWarning(new Warning(
                            WarningCode.GENERAL_WARNING, 
                            HiveCommonJDBC.HIVE_ERROR, 
                            warningMsgKey.name(), 
                            errorParams)); 
                }
            }
        }

        return retVal;
    }

    /**
     * Reads an optional connection parameter that should be a positive integer value.
     * 
     * @param requestMap  the map of connection settings
     * @param connParamName  the name of the connection parameter
     * @param defaultValue  default value to be used if no value is provided in the connection settings
     * @return the value of the specified parameter if a value was provided and is valid; otherwise,
     *      the specified default value is returned.
     */
    protected int readOptionalPositiveIntegerSetting(ConnSettingRequestMap requestMap, String connParamName, int defaultValue)
    {
    	// Delegates parsing, range checks and warnings to the shared helper, passing this
    	// connection's log and listener.
    	return HiveCommonConnectionUtils.readOptionalPositiveIntegerSetting(
    			requestMap, 
    			connParamName,
				defaultValue,
				getConnectionLog(),
				getWarningListener());
    }

    /**
     * Reads an optional connection parameter that should be a string value.
     * 
     * @param requestMap  the map of connection settings
     * @param connParamName  the name of the connection parameter
     * @param defaultValue  default value to be used if no value is provided in the connection settings
     * @return the value of the specified parameter if a value was provided; otherwise,
     *      the specified default value is returned.
     */
    protected String readOptionalStringSetting(ConnSettingRequestMap requestMap,
        String connParamName, String defaultValue) {
        // Presence alone decides; the value is returned without trimming or validation.
        String retVal = defaultValue;
        Variant v = getOptionalSetting(connParamName, requestMap);

        if (null != v) {
              // Any present value replaces the default.
              retVal = v.getString();
        }

        return retVal;
    }

    /**
     * Reads service discovery related connection settings. 
     * 
     * @param requestMap  the map of connection settings
     */
	protected void readServiceDiscoverySettings(ConnSettingRequestMap requestMap) throws ErrorException
	{
		// An explicit NO_SERVICE_DISCOVERY mode, or a mode the subclass does not recognize, both
		// lead to a direct connection with a required Host.
		String discoverModeStr = null;
		Variant discoverModeV = getOptionalSetting("ServiceDiscoveryMode", requestMap);
		if(null != discoverModeV) {
			discoverModeStr = discoverModeV.getString();
		}

		// Matched against the enum name case-insensitively.
		if (null != discoverModeStr && discoverModeStr.equalsIgnoreCase(ServiceDiscoveryMode.NO_SERVICE_DISCOVERY.name())) {
			setNoServiceDiscovery(requestMap, getRequiredSetting("Host", requestMap));
		} else if(!readServiceDiscoverySettings(discoverModeStr, requestMap)) {
			// The base overload returns false, so without a subclass override every connection is
			// direct.
			setNoServiceDiscovery(requestMap, getRequiredSetting("Host", requestMap));
		}
	}
	
    /**
     * Reads service discovery related connection settings. 
     * 
     * Note: not implemented by default - should be implemented by a derived class as required.
     * 
     * @param serviceDiscoveryMode  the service discovery mode
     * @param requestMap  the map of connection settings
     * @return true if the given service discovery mode is a recognized mode
     */
    protected boolean readServiceDiscoverySettings(String serviceDiscoveryMode, ConnSettingRequestMap requestMap) throws ErrorException {
    	// Implemented in derived class.
    	return false;
    }
    
    /**
     * Reads driver-specific connection settings.
     * 
     * Note: must be implemented by a derived class as required.
     * 
     * @param requestMap  the map of connection settings
     */
    protected void readDriverSpecificSettings(ConnSettingRequestMap requestMap) throws ErrorException {
        // Called early in establishConnection, after defaults, so the subclass can read keys
        // before the common reads; the base only logs.
        LogUtilities.logFunctionEntrance(getConnectionLog());
        
        // Implemented in derived class.
    }
    
    /**
     * Writes fixed connection properties under numeric DSI property ids at construction time; the
     * ids' meanings are defined by the DSI layer.
     */
    protected void setDefaultProperties() throws ErrorException
    {
        // The catalog name stays null when the driver singleton is not a HiveJDBCCommonDriver.
        String catalogName = null;
        if(DSIDriverSingleton.getInstance() instanceof HiveJDBCCommonDriver) {
            catalogName = ((HiveJDBCCommonDriver) DSIDriverSingleton.getInstance()).getCatalogName();
        }
        
        try {
            // Values are wrapped in Variants whose first argument selects the stored type: 0 with
            // strings, 2 with characters.
            setProperty(101, new Variant(0, "DatabricksJDBC"));
            setProperty(139, new Variant(0, "User"));
            setProperty(22, new Variant(0, catalogName));
            setProperty(58, new Variant(0, "`"));
            // The same character value is written under five different ids.
            setProperty(66, new Variant(2, Character.valueOf('\u0080')));
            setProperty(68, new Variant(2, Character.valueOf('\u0080')));
            setProperty(76, new Variant(2, Character.valueOf('\u0080')));
            setProperty(81, new Variant(2, Character.valueOf('\u0080')));
            setProperty(83, new Variant(2, Character.valueOf('\u0080')));
            setProperty(80, new Variant(0, "N")); 
        } catch (Exception e) {
            // Any failure, including from setProperty, is wrapped in CONN_DEFAULT_PROP_SETTING_ERR
            // with the original message.
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_DEFAULT_PROP_SETTING_ERR.name(),  
                                                                         e.getMessage());
        }
    }

    /**
     * Called by setNoServiceDiscovery when Port is not required and could not be read.
     */
    protected abstract void setDefaultPort();
    
    /**
     * Called after the common defaults are written, so the subclass can overwrite them.
     */
    protected abstract void setImplementationDefaultSettings();

    /**
     * Must set m_supportedHttpRetryType, which the HTTP retry reader uses later in
     * establishConnection.
     */
    protected abstract void setSupportedHttpRetryType();
    
    /**
     * Validates the license through the product info handler.
     * 
     * @throws ErrorException if error occurs during license validation
     */
    private void validateLicenseFile() throws ErrorException {
        // License check run once per connection setup, in the middle of the defaults in
        // establishConnection.
        try {
            getProductInfoHandler().validateLicense();

        } catch (Exception e){
            // The three known license errors are rebuilt from the driver's message source with the
            // same key and the original parameters.
            if(e instanceof ErrorException) {
                if (HiveJDBCMessageKey.LICENSE_FILE_LOCATION_ERROR.name() == e.getLocalizedMessage()) {
                    throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.LICENSE_FILE_LOCATION_ERROR.name(), 
                            ((ErrorException)e).getMessageParams());
                }
                else if (HiveJDBCMessageKey.LICENSE_FILE_READ_ERROR.name() == e.getLocalizedMessage()) {
                    throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.LICENSE_FILE_READ_ERROR.name(),
                            ((ErrorException)e).getMessageParams());
                }
                else if (HiveJDBCMessageKey.LICENSE_VALIDATION_ERROR.name() == e.getLocalizedMessage()) {
                    throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.LICENSE_VALIDATION_ERROR.name(),
                            ((ErrorException)e).getMessageParams());
                }
            }
            else {
                // Non-ErrorException failures always become LICENSE_VALIDATION_ERROR with the
                // original exception as cause.
                ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.LICENSE_VALIDATION_ERROR.name());
                ex.initCause(e);
                throw ex;
            }
        }
    }
    /**
     * Parses the java.version property: "1.8.0_292" gives 8 and "17.0.2" gives 17. A value with no
     * dot makes indexOf return -1 and substring throw; the caller catches that and turns the
     * property on.
     */
    private int parseJavaMajorVersion() {
    	final String ver = System.getProperty("java.version");
    	// Old-style versions keep the major number in the third character, so "1.7.0" gives 7.
    	if (ver.startsWith("1.")) {
    		return Integer.parseInt(ver.substring(2, 3));
    	}
    	else {
    		// New-style versions have the major number before the first dot.
    		final int index = ver.indexOf(".");
    		return Integer.parseInt(ver.substring(0, index));
    	}
    }
    /**
     * Appends trimmed, upper-cased tokens: " select , with" adds SELECT and WITH. Null or empty
     * input adds nothing.
     */
    private void parseNonRowcountQueryPrefixes(String nonRowcountQueryPrefixes) {
        if(null == nonRowcountQueryPrefixes || nonRowcountQueryPrefixes.isEmpty()) {
            return;
        }
        // Empty tokens from ",," are added as empty strings.
        String[] tokens = nonRowcountQueryPrefixes.split(",");
        for(String token : tokens){
            String upperToken = token.trim().toUpperCase();
            m_settings.m_nonRowcountQueryPrefixes.add(upperToken);
        }
    }
    /**
     * Normalizes the user's mechanism in order: SSL variants become their base mechanism plus
     * forced SSL, unsupported OAuth or SAML throws, HTTP-incompatible mechanisms fall back to
     * UIDPWD, then the transport-versus-mechanism check runs.
     */
    private void rectifyAuthMech(HiveJDBCSettings settings) throws ErrorException {
        // NOAUTH_SSL becomes NOAUTH on BINARY with forced SSL, which readSSLSettings receives
        // later.
        if (AuthMech.NOAUTH_SSL == m_settings.m_authMech) {
            m_settings.m_authMech = AuthMech.NOAUTH;
            m_settings.m_transportMode = TransportMode.BINARY;
            m_settings.m_forceSSL = true;
        } else if (AuthMech.SASL_PLAIN_UIDPWD_SSL == m_settings.m_authMech) {
            m_settings.m_authMech = AuthMech.UIDPWD;
            m_settings.m_transportMode = TransportMode.SASL;
            m_settings.m_forceSSL = true;
        } else if (AuthMech.OAUTH_CLIENT_CREDENTIALS == m_settings.m_authMech) {
        	m_settings.m_authMech = AuthMech.OAUTH_2;
            m_settings.m_oAuthSettings = new OAuthSettings();
            m_settings.m_oAuthSettings.m_authFlow = OAuthFlow.CLIENT_CREDENTIALS; 
        }
        // OAuth on a platform that does not support it is a hard error, not a fallback.
        if (AuthMech.OAUTH_2 == m_settings.m_authMech
                && !m_settings.m_platformVersionUtils.supportsAuthMech(m_settings.m_authMech)) {
        	throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_INVALID_AUTH_MECH_ERROR.name(),  "OAuth authentication is not supported for " + m_settings.m_dbmsName);
        }
        // SAML needs platform support and HTTP transport; either missing throws.
        if (AuthMech.SAML_2_0 == m_settings.m_authMech) {
        	// Set before the checks, so it stays set even if a check then throws.
        	m_settings.m_thriftHTTPSettings.m_throwDifferentExceptionOnRedirect = true;	
        	if (!m_settings.m_platformVersionUtils.supportsAuthMech(m_settings.m_authMech)) {
        		throw HiveJDBCCommonDriver.s_HiveMessages
        		.createGeneralException(HiveJDBCMessageKey.CONN_INVALID_AUTH_MECH_ERROR.name(),
        				m_settings.m_authMech.getDisplayName() + " authentication is not supported for "
        						+ m_settings.m_dbmsName );
        	}
        	// The transport must already be HTTP, so transportMode=http has to be given along with
        	// SAML.
        	if(TransportMode.HTTP != m_settings.m_transportMode) {
        		throw HiveJDBCCommonDriver.s_HiveMessages
        		.createGeneralException(HiveJDBCMessageKey.INVALID_TRANSPORT_MODE_FOR_AUTH_MECH.name(), 
        				new String[] { m_settings.m_authMech.getDisplayName(), TransportMode.HTTP.name() });
        	}
        }
        // With HTTP and a mechanism the platform does not support over HTTP, two warnings are
        // posted and UIDPWD is used.
        if( TransportMode.HTTP == m_settings.m_transportMode &&
           !m_settings.m_platformVersionUtils.supportsHttp(m_settings.m_authMech))
        {
            if(null != getWarningListener()) { 
                getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                                HiveCommonJDBC.HIVE_ERROR, 
                                                HiveJDBCMessageKey.CONN_INVALID_AUTH_MECH_ERROR.name(),
                                                new String[] { m_settings.m_authMech.toString()})); 
            }
    
            // Clearing the flag makes PWD optional with the "anonymous" fallback.
            m_settings.m_authMech = AuthMech.UIDPWD;
            m_authMechSpecifiedByUser = false;
            if(null != getWarningListener()) { 
                getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                                HiveCommonJDBC.HIVE_ERROR, 
                                                HiveJDBCMessageKey.CONN_AUTH_MECH_SET_TO_DEFAULT.name(),
                                                new String[] { m_settings.m_authMech.toString()})); 
            }
        }

        // An explicit transport is kept and an incompatible mechanism is replaced; without one,
        // NOAUTH moves the connection to BINARY instead.
        if (m_transportModeSpecifiedByUser) {
            // Example: transportMode=binary with SASL_KERBEROS fails isAuthMechValid and falls
            // back to the platform default mechanism.
            if (!isAuthMechValid(m_settings)) {
                m_settings.m_authMech = m_settings.m_platformVersionUtils.resolveDefaultAuthMech(m_settings);
                m_authMechSpecifiedByUser = false;
                if(null != getWarningListener()) { 
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                                                    HiveCommonJDBC.HIVE_ERROR, 
                                                    HiveJDBCMessageKey.CONN_AUTH_MECH_SET_TO_DEFAULT.name(),
                                                    new String[] { m_settings.m_authMech.toString()})); 
                }
            }
        } else {
        	// if transport mode is not specified by user
        	// and the auth mode is no auth or plain password without SASL,
        	// the binary transport mode is used
            if (AuthMech.NOAUTH == m_settings.m_authMech
                || (AuthMech.UIDPWD == m_settings.m_authMech && !m_useSasl)) {
            	
                // The transport is only changed here when the user did not specify one.
                m_settings.m_transportMode = TransportMode.BINARY;
            }
        }
	}
    
    /**
     * Copies every http.header.* key into the HTTP settings with the prefix removed:
     * http.header.X-Trace becomes header X-Trace.
     */
    private void setCustomHTTPHeaders(ConnSettingRequestMap requestMap) {
    	Iterator<String> iter = requestMap.getKeysIterator();
    	// The prefix is matched case-sensitively, so HTTP.HEADER.x is not treated as a header.
    	int prefixLength = "http.header.".length();
    	
    	while (iter.hasNext()) {
    		String key = iter.next();
    		// These keys are also kept out of SSPs by the default prefix list, unless
    		// NonSSPPrefixes replaced it.
    		if (key.startsWith("http.header.")) {
    			m_settings.m_thriftHTTPSettings.addCustomHeader(key.substring(prefixLength), 
    					requestMap.getProperty(key).getString());
    		}
    	}
    }
    
	/**
	 * Registers the keys read later in configureSettingsAfterEstablishConnection, because
	 * initializeSSPMap runs before connecting and would otherwise send them to the server as SSPs.
	 */
	private void setDefinedSettings() {
        m_definedSettings.put("Port", true);
        m_definedSettings.put("DisableTranslatedToOriginalQueryFallback", true);
        m_definedSettings.put("ShowTablesTableNameColIdx", true);
        m_definedSettings.put("ShowTablesIsTempTableColIdx", true);
        m_definedSettings.put("RenameJoinColumn", true);
        m_definedSettings.put("GetTablesWithQuery", true);
        m_definedSettings.put("GetSchemasWithQuery", true);
        m_definedSettings.put("GetColumnsWithQuery", true);
        m_definedSettings.put("ServerReturnsCorrectNullability", true);
        m_definedSettings.put("CteReturnsQueryResultSet", true);
        m_definedSettings.put("SetKeyValueQueryResultSet", true);
        m_definedSettings.put("ArrowNettyReflectionProperty", true);
        m_definedSettings.put("ConvertUnionToUnionAll", true);
        m_definedSettings.put("SupportsDefaultOrderBy", true);
        m_definedSettings.put("EnableDMLResult", true);
        m_definedSettings.put("SupportsNumModifiedRows", true);
        m_definedSettings.put("UnrecognizedStmtReturnsQueryResult", true);
    }

	/**
	 * Reads the host, port, and server type settings.
	 * 
	 * @param requestMap  the map of connection settings
	 * @param host  the host setting
	 * @throws ErrorException if an error occurs
	 */
    protected void setNoServiceDiscovery (ConnSettingRequestMap requestMap, Variant host) throws ErrorException {
    	// Marks the connection as direct and takes the host from the already-fetched Host value.
    	m_settings.m_serviceDiscoveryMode = ServiceDiscoveryMode.NO_SERVICE_DISCOVERY;
    	m_settings.m_host = host.getString();
    	
    	Variant port;

    	// A required port throws if missing; an optional one may be null.
    	if(isPortRequired()) {
    		port = getRequiredSetting("Port", requestMap);
    	}
    	else {
    		port = getOptionalSetting("Port", requestMap);
    	}

    	m_definedSettings.put("Port", true);

    	// HiveServerType is required even on direct connections.
    	Variant hiveServerTypeV = getRequiredSetting("HiveServerType", requestMap);

    	try {
    		// When Port is optional and absent, port is null and this call throws, which the catch
    		// turns into setDefaultPort.
    		m_settings.m_port = port.getInt();
    		// Only 1 and 2 are mapped; other values leave the server type as it was.
    		if(1 == hiveServerTypeV.getInt()){
    			m_settings.m_hiveServerType = HiveServerType.HiveServer1;
    		}
    		else if(2 == hiveServerTypeV.getInt()){
    			m_settings.m_hiveServerType = HiveServerType.HiveServer2;
    		}
    		m_definedSettings.put("HiveServerType", true);

    	} catch (Exception e) {

    		// With a required port, any read failure becomes CONN_HIVESERVERTYPE_ERR.
    		if(isPortRequired()) {
    			ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_HIVESERVERTYPE_ERR.name(), 
    					e.getMessage());
    			ex.initCause(e);
    			throw ex;
    		}
    		else {
    			// The subclass picks the port used when none could be read.
    			setDefaultPort();
    		}
    	}
    }
    /**
     * Sends each SSP to the server as SET key=value, for example SET a.b=1. A failing SET only
     * posts a warning, so the remaining properties are still sent.
     */
    private void setServersidePropertiesWithQuery(ConnSettingRequestMap requestMap) throws ErrorException {
        LogUtilities.logDebug(m_settings.m_sspValues.toString(), m_log);

        // With the sensitive-data test on, an SSP whose key is in SensitiveKeysInSsp stops the
        // connection before anything is sent.
        if(null != m_settings.m_sspValues && !m_settings.m_sspValues.isEmpty() && m_settings.m_testSensitiveDataInSsp) {
            testSensitiveDataInSsp(m_settings.m_sspValues);
        }

        // Keys come from a case-insensitive TreeMap, so SETs are sent in case-insensitive key
        // order.
        for (String key : m_settings.m_sspValues.keySet()) {

            String query = "SET " + key + "=" + m_settings.m_sspValues.get(key);
            try {
                // Each SET is sent as its own update through the live client.
                m_hiveClient.executeUpdate(query, null);
            } catch (ErrorException e) {
                // The server's message key and parameters are reused in the warning.
                if(null != getWarningListener()) {
                    getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                            HiveCommonJDBC.HIVE_ERROR, 
                            e.getMessageKeyOrText(), e.getMessageParams()) );
                }
            }
        }

    }

    /**
     * Reads the AOSS endpoint's credentials and SSL settings; only called in AOSS mode after UID,
     * PWD and server SSL are known.
     */
    private void readAOSSSettings(ConnSettingRequestMap requestMap) throws ErrorException {
        // Credentials are read only when the AOSS auth mech is UIDPWD; SSL settings are read in
        // every case.
        if (AuthMech.UIDPWD == m_settings.m_AOSS_authMech) {
            // AOSS_UID overrides; otherwise the server UID is reused.
            Variant tempVariant = getOptionalSetting(AOSS_PREFIX + "UID", requestMap);
            if(tempVariant != null) {
                m_settings.m_AOSS_username = tempVariant.getString();
            } 
            else {
                m_settings.m_AOSS_username = m_settings.m_username;
            }

            // An empty or missing result is a hard error naming AOSS_UID.
            if(null == m_settings.m_AOSS_username || 0 == m_settings.m_AOSS_username.length()){
                throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.REQUIRED_PROP_NOT_FOUND.name(), 
                        new String[]{AOSS_PREFIX + "UID"} );
            }

            tempVariant = getOptionalSetting(AOSS_PREFIX + "PWD", requestMap);
            if(tempVariant != null) {
                m_settings.m_AOSS_password = tempVariant.getString();
            } 
            else {
                // Falls back to the server password, which is null unless the server auth mech is
                // UIDPWD.
                m_settings.m_AOSS_password = m_settings.m_password;
            }

            if(null == m_settings.m_AOSS_password || 0 == m_settings.m_AOSS_password.length()){
                throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.REQUIRED_PROP_NOT_FOUND.name(), 
                        new String[]{AOSS_PREFIX + "PWD"} );
            } 
        }
        // The AOSS SSL settings start from the server's SSL settings, read under the AOSS_ prefix.
        m_settings.m_AOSS_SSLSettings = new SSLSettings();
        DSConnectionUtils.readSSLSettings(requestMap, 
                                          m_settings.m_serverSSLSettings,
                                          m_settings.m_AOSS_SSLSettings, 
                                          false, 
                                          AOSS_PREFIX,
                                          getWarningListener());
    }
    
    /**
     * Reads OAuth properties and registers every OAuth key so none are sent as SSPs; runs only for
     * OAUTH_2.
     */
    private void setOAuthProperties(ConnSettingRequestMap requestMap) throws ErrorException {
    	m_settings.m_thriftHTTPSettings.m_isOAuth = true;
    	// rectifyAuthMech may already have created the settings with the client-credentials flow;
    	// they are reused, not replaced.
    	if (null == m_settings.m_oAuthSettings) {
    		m_settings.m_oAuthSettings = new OAuthSettings();
    	}
        m_settings.m_oAuthSettings.m_tokenEndpointSSLSettings = new SSLSettings();
        boolean useServerSSLConfigsForOauthEndPoint  = false;
        m_definedSettings.put("UseServerSSLConfigsForOAuthEndPoint", true);
        // When the key is 1, the token endpoint reuses the server SSL settings; otherwise it gets
        // no SSL base.
        if(readOptionalBooleanSetting(requestMap, 
                "UseServerSSLConfigsForOAuthEndPoint", 
                useServerSSLConfigsForOauthEndPoint,
                HiveJDBCMessageKey.CONN_CONF_ERROR))
        {
            DSConnectionUtils.readOAuthProperties(requestMap,
            		m_settings.m_oAuthSettings,
            		m_settings.m_serverSSLSettings,
                    getWarningListener());
        } else {
            DSConnectionUtils.readOAuthProperties(requestMap,
            		m_settings.m_oAuthSettings,
            		null,
                    getWarningListener());
        }
        // With no flow from the properties or rectifyAuthMech, the platform default flow is used.
        if(null == m_settings.m_oAuthSettings.m_authFlow) {
        	m_settings.m_oAuthSettings.m_authFlow = m_settings.m_platformVersionUtils.getDefaultOAuthFlow();
        }
        // Only token passthrough with a supplied token publishes the token through client info.
        if(OAuthFlow.TOKEN_PASSTHROUGH == m_settings.m_oAuthSettings.m_authFlow
           && null!=m_settings.m_oAuthSettings.m_accessToken) {
        	// Masking defaults to true, so by default client info shows the mask rather than the
        	// token.
        	m_settings.m_oAuthSettings.m_maskClientInfoAccessToken = 
                readOptionalBooleanSetting(requestMap, 
                        "MaskAccessTokenClientInfoValue",
                        true, 
                        HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR);
        	
            // Stored with maximum length Integer.MAX_VALUE so a long token is not rejected.
            setClientInfoProperty(new ClientInfoData("Auth_AccessToken", 
                    Integer.MAX_VALUE,
                    m_settings.m_oAuthSettings.m_maskClientInfoAccessToken?MASKED_FIELD_VAL:m_settings.m_oAuthSettings.m_accessToken, 
                    "OAuth access token"));

        }
        // Registered whether or not each key was given, so none are treated as SSPs.
        m_definedSettings.put("Auth_Flow", true);
        m_definedSettings.put("Auth_Client_ID", true);
        m_definedSettings.put("Auth_Client_Secret", true);
        m_definedSettings.put("Auth_Scope", true);
        m_definedSettings.put("AuthorizationUrl", true);
        m_definedSettings.put("Auth_AccessToken", true);
        m_definedSettings.put("MaskAccessTokenClientInfoValue", true);
        for (String key : new String[] { "OAuth2TokenEndpoint", "OAuth2AuthorizationEndPoint", "OAuth2RedirectUrlPort",
                "UseJWTAssertion", "Auth_JWT_Key_File", "Auth_JWT_Key_Passphrase", "Auth_KID", "Auth_JWT_Alg" }) {
            m_definedSettings.put(key, true);
        }

        // OAuth SSL keys use the OAuth_ prefix, for example OAuth_SSLTrustStore.
        addSslPropertiesToDefinedSettings("OAuth_");
    }

    /**
     * Registers the SSL keys under a prefix: with "AOSS_" this adds AOSS_ssl, AOSS_SSLKeyStore and
     * the rest.
     */
    private void addSslPropertiesToDefinedSettings(String SSLPrefix) {
        m_definedSettings.put(SSLPrefix + "AllowAllHostNames", true);
        m_definedSettings.put(SSLPrefix + "ssl", true);
        m_definedSettings.put(SSLPrefix + "CAIssuedCertNamesMismatch", true);
        m_definedSettings.put(SSLPrefix + "SSLKeyStore", true);
        m_definedSettings.put(SSLPrefix + "SSLKeyStorePwd", true);
        m_definedSettings.put(SSLPrefix + "SSLTrustStore", true);
        m_definedSettings.put(SSLPrefix + "SSLTrustStorePwd", true);
        m_definedSettings.put(SSLPrefix + "AllowSelfSignedCerts", true);
        m_definedSettings.put(SSLPrefix + "CAIssuedCertNamesMismatch", true);
        m_definedSettings.put(SSLPrefix + "SubjectAlternativeNamesHostNames", true);
        m_definedSettings.put(SSLPrefix + "SSLTrustStoreType", true);
        m_definedSettings.put(SSLPrefix + "SSLTrustStoreProvider", true);
        m_definedSettings.put(SSLPrefix + "SSLKeyStoreType", true);
        m_definedSettings.put(SSLPrefix + "SSLKeyStoreProvider", true);
    }

    /**
     * Builds the SSP map from every key not registered in m_definedSettings, not listed in
     * NonSSPs, not starting with a non-SSP prefix, and not one of the four logging and locale
     * keys.
     */
    private void initializeSSPMap(ConnSettingRequestMap requestMap) {
        // Case-insensitive map, so keys differing only in case collapse into one entry and the
        // later value wins.
        m_settings.m_sspValues = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        // Run through remaining properties - these are SSP values, and will be set
        // on the server.
        Iterator<String> i = requestMap.getKeysIterator();
        // Walks the request map, so an SSP keeps the caller's spelling of its key.
        while(i.hasNext()) {
            String key = i.next();
            // m_definedSettings is case-insensitive, but the NonSSPs list and prefix checks are
            // exact and case-sensitive.
            if (m_definedSettings.containsKey(key) ||
                m_settings.m_nonSSPs.contains(key) ||
                keyStartsWithNonSSPPrefix(key) ||
                key.equals("DriverLocale") ||
                key.equals("LogLevel") ||
                key.equals("LogPath") ||
                key.equals("LogNamespace")) {
                continue;
            }
            // Values are stored as strings, matching how they are sent in SET queries.
            m_settings.m_sspValues.put(key, requestMap.getProperty(key).getString());
        }
    }

    /**
     * Case-sensitive startsWith over the current prefix list; an empty list excludes nothing.
     */
    private boolean keyStartsWithNonSSPPrefix(String key) {
        for (String prefix : m_settings.m_nonSSPPrefixes) {
            // The first matching prefix ends the search.
            if(key.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Throws SENSITIVE_DATA_IN_SSP_ERROR listing every sensitive key found among the SSPs, for
     * example "UID,PWD".
     */
    private void testSensitiveDataInSsp(Map<String, String> sspValues) throws ErrorException {
        // Each entry is trimmed, and empty entries from ",," are skipped.
        List<String> sensitiveKeysInSsp = Arrays.asList(m_settings.m_sensitiveKeysInSsp.split(","));
        StringBuffer foundKeys = new StringBuffer();
        for (String key : sensitiveKeysInSsp) {
            key = key.trim();
            // The SSP map is case-insensitive, so "pwd" as an SSP matches the configured PWD.
            if (!key.isEmpty() && sspValues.containsKey(key)) {
                foundKeys.append(key).append(",");
            }
        }
        if (foundKeys.length() > 0) {
            // Removes the trailing comma: "UID,PWD," becomes "UID,PWD".
            String errorParams = foundKeys.deleteCharAt(foundKeys.length() - 1).toString();
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                    HiveJDBCMessageKey.SENSITIVE_DATA_IN_SSP_ERROR.name(), errorParams);
        }
    }

}
