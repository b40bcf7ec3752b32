package com.nortevik.client.spark.core;

import com.nortevik.client.dsi.core.impl.DSIEnvironment;
import com.nortevik.client.dsi.core.utilities.ConnSettingRequestMap;
import com.nortevik.client.dsi.core.utilities.ConnSettingResponseMap;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.dsi.exceptions.BadAuthException;
import com.nortevik.client.hivecommon.AuthMech;
import com.nortevik.client.hivecommon.BrandingPreferences;
import com.nortevik.client.hivecommon.HiveCommonJDBC;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.HiveServerType;
import com.nortevik.client.hivecommon.HttpRetryType;
import com.nortevik.client.hivecommon.ServiceDiscoveryMode;
import com.nortevik.client.hivecommon.TransportMode;
import com.nortevik.client.hivecommon.WholeNumberIntervalList;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonConnection;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.dataengine.IHiveCustomScalarFnFactory;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc.common.ProductInfoHandler;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TProtocolVersion;
import com.nortevik.client.jdbc42.internal.apache.http.HttpStatus;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * Spark connection. Sets Spark defaults, HTTP retry rules for 503 and 429, native-query selection
 * and AOSS service discovery settings.
 */
public class SparkJDBCConnection extends HiveJDBCCommonConnection
{
    /**
     * String value for the branding of Databricks JDBC driver, to differentiate
     * from spark-jdbc
     */
    private static final String DATABRICKS_BRAND = "databricks";

    // Default retry timeout in seconds for 503 responses from server.
    public static final int DEFAULT_TEMPORARILY_UNAVAILABLE_RETRY_TIMEOUT = 15 * 60;
    // Default retry timeout in seconds for 429 responses from server.
    public static final int DEFAULT_RATE_LIMIT_RETRY_TIMEOUT = 2 * 60;
    // UseNativeQuery value that selects the native query mode depending on the protocol version.
    // This is used to be able to compare the current setting with this value.
    private static final int USE_NATIVE_QUERY_AUTO = 2;


    /**
     * Optional catalog override; null leaves "Spark" as the platform catalog.
     */
    private String m_catalog;

    private boolean m_convertCatlogRestrictionToUpperCase = false;

    public SparkJDBCConnection(
        SparkJDBCEnvironment environment) throws ErrorException
    {
        super(environment);
        // This constructor does not set m_log, so getConnectionLog falls back to the parent
        // environment's log.
        LogUtilities.logFunctionEntrance(getConnectionLog(), environment);
    }

    public SparkJDBCConnection(
        DSIEnvironment environment, ILogger log, String catalog, boolean convertCatlogRestrictionToUpperCase) throws ErrorException
    {
        super(environment);
        LogUtilities.logFunctionEntrance(log, environment , log, catalog, convertCatlogRestrictionToUpperCase);
        m_log = log;
        // Catalog and case conversion take effect in setImplementationDefaultSettings, which
        // doReset also calls.
        m_catalog = catalog;
        m_convertCatlogRestrictionToUpperCase =convertCatlogRestrictionToUpperCase;
    }

    /**
     * Establish the connection.
     *
     * @param connSettingRequestMap  The source map of connection settings that will be populated from the connection
     *                               string.
     * @param loginTimeoutSeconds  The login timeout in seconds; 0 for none.
     *
     * @throws ErrorException       If an error occurs while reading connection settings or rules such as invalid options or illegal values
     * @throws BadAuthException     If there is an error with authentication
     */
    @Override
    public void establishConnection(
        final ConnSettingRequestMap connSettingRequestMap,
        final int loginTimeoutSeconds)
        throws ErrorException, BadAuthException
    {
        // Enable the hiding feature of given connection settings in error message.
        connSettingRequestMap.setHiddenKey("AOSS_PWD");
 
        // AOSS_PWD is marked hidden before the base class reads the settings, so its value is
        // masked in error messages raised there.
        super.establishConnection(connSettingRequestMap, loginTimeoutSeconds);
    }
  
    /**
     * Connects to the server and rejects servers below SPARK_CLI_SERVICE_PROTOCOL_V1.
     * @param loginTimeout timeout in seconds to wait for socket connect and handshake requests to complete
     * @param testMode true => connect for a test operation (DataSource validation, etc.)
     */
    @Override
    protected void connectToServer(int loginTimeout, boolean testMode) throws ErrorException
    {
        // The protocol version is known only after the base connect, so the version check must
        // follow it.
        super.connectToServer(loginTimeout, testMode);
        
        // Applies only when the lower-cased default vendor name equals the brand constant. In that
        // case, servers below SPARK_CLI_SERVICE_PROTOCOL_V1 are rejected after connecting.
        if((BrandingPreferences.defaultVendorName.toLowerCase().equals(DATABRICKS_BRAND)) &&
                (m_settings.m_protocolVersion.getValue() < TProtocolVersion.SPARK_CLI_SERVICE_PROTOCOL_V1.getValue()))
        {
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                    HiveJDBCMessageKey.NON_DATABRICKS_SPARK_CONNECTION.name());
        }
    }

    @Override
    protected void configureSettingsAfterEstablishConnection(final ConnSettingRequestMap requestMap)
            throws ErrorException
    {
        // Base settings are applied first. Auto native-query mode depends on the negotiated
        // protocol version, so it is resolved here rather than in readDriverSpecificSettings.
        super.configureSettingsAfterEstablishConnection(requestMap);

        // Reads whether CHAR and VARCHAR support is reported for Spark (default false).
        getOptionalSetting("ReportCharAndVarcharSupportForSpark", requestMap);
        m_definedSettings.put("ReportCharAndVarcharSupportForSpark", true);
        m_settings.m_reportCharAndVarcharSupportForSpark = 
            readOptionalBooleanSetting(requestMap, "ReportCharAndVarcharSupportForSpark", false,
                        HiveJDBCMessageKey.CONN_CONF_ERROR);

        // Configuration specific for the query Translation feature.
        if (USE_NATIVE_QUERY_AUTO == m_settings.m_useNativeQueryVal) {
            // Native query is used only from SPARK_CLI_SERVICE_PROTOCOL_V3 on.
            if (m_settings.m_protocolVersion.getValue() >= TProtocolVersion.SPARK_CLI_SERVICE_PROTOCOL_V3.getValue()) {
                // With UseNativeQuery=2, V3 or later turns native query on and older versions turn
                // it off. Any other value leaves m_useNativeQuery untouched here.
                m_settings.m_useNativeQuery = true;
            } else {
                m_settings.m_useNativeQuery = false;
            }
        }
    }

    @Override
    protected void readDriverSpecificSettings(final ConnSettingRequestMap connSettingRequestMap) throws ErrorException
    {
        // If DisableCustomUseNativeQueryDefault is absent or not 1, the value becomes 2 (auto). If
        // it is 1, the inherited default stays. A read error here is only logged.
        try {
            // Unless DisableCustomUseNativeQueryDefault is 1, the UseNativeQuery
            // value defaults to 2.
            Variant setting = getOptionalSetting("DisableCustomUseNativeQueryDefault", connSettingRequestMap);
            if (null == setting){
                m_settings.m_useNativeQueryVal = USE_NATIVE_QUERY_AUTO;
            } else {
                if (1 != setting.getInt()) {
                    m_settings.m_useNativeQueryVal = USE_NATIVE_QUERY_AUTO;
                } 
            }
        } catch (Exception e) {
            LogUtilities.logError("Error encountered while attempting to read the configuration: "
                     + "DisableCustomUseNativeQueryDefault", m_log);
            LogUtilities.logError(e, m_log);
        }
        // Overrides the DisableCustomUseNativeQueryDefault setting above, so it is checked 
        // afterwards.
        Variant setting;
        // A non-integer UseNativeQuery aborts the connection with CONN_NATIVEMODE_ERR.
        setting = getOptionalSetting("UseNativeQuery", connSettingRequestMap);
        if (null != setting)
        {
            try
            {
                // Any integer is stored as given; only 2 triggers auto mode after connecting.
                m_settings.m_useNativeQueryVal = setting.getInt();
            }
            catch (final Exception e)
            {
                final ErrorException err = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                    HiveJDBCMessageKey.CONN_NATIVEMODE_ERR.name(), 
                    e.getMessage());
                err.initCause(e);
                throw err;
            }
        }
    }

    /**
     * Sets the implementation defaults.
     */
    @Override
    protected void setImplementationDefaultSettings()
    {
        // Also rerun by doReset, so each field set here returns to these values on reset.
        m_settings.m_platformVersionUtils = new SparkJDBCServerVersionUtils();
        
        m_settings.m_platformDefaultUID = "Spark";

        m_settings.m_addApiCallToTTransportExceptionMessage = false;

        // A catalog passed to the constructor replaces "Spark".
        if(null == m_catalog)
        {
            m_settings.m_platformCatalog = "Spark";
        }
        else
        {
            m_settings.m_platformCatalog = m_catalog;
        }

        m_settings.m_convertCatlogRestrictionToUpperCase = m_convertCatlogRestrictionToUpperCase;

        m_settings.m_platformDelegationUIDPropertyKey = "hive.server2.proxy.user";
        
        m_settings.m_dbmsName = "SparkSQL";

        m_settings.m_enableDirectResults = true;

        m_settings.m_thriftHTTPSettings.m_enableSessionTag = true;

        m_settings.m_cteQueryResultSet = true;

        m_settings.m_setKeyValueQueryResultSet = true;

        m_settings.m_supportsNumRowsModified = true;

        m_settings.m_unrecognizedStmtReturnsQueryResult = true;

        m_settings.m_isEnableQueryResultLZ4Compression = true;

        m_settings.m_downloadableResultSettings.m_isEnableQueryResultDownload = true;

        // Query result download requires SSL.
        m_settings.m_downloadableResultSettings.m_isSslRequiredForQueryResultDownload = true;

        m_settings.m_isEnableHeartBeat = true;
    }

    /* 
     * Configuration on HTTP retry for Spark:
     * Code 503: retried up to the temporarily unavailable timeout (15 minutes by default).
     * Code 429: retried up to the rate limit timeout (2 minutes by default).
     */
    @Override
    protected void setSupportedHttpRetryType()
    {
        // Builds two retry types, each matching a single status code. 503 retries for up to 900
        // seconds and 429 for up to 120 seconds.
        m_settings.m_supportedHttpRetryType = new ArrayList<HttpRetryType>();
        WholeNumberIntervalList unavliableCodeRanges = new WholeNumberIntervalList();
        unavliableCodeRanges.AddInterval(
            HttpStatus.SC_SERVICE_UNAVAILABLE,
            HttpStatus.SC_SERVICE_UNAVAILABLE);
        HttpRetryType tempUnavailable = new HttpRetryType(
            "TemporarilyUnavailableRetry",
            -1,
            -1,
            DEFAULT_TEMPORARILY_UNAVAILABLE_RETRY_TIMEOUT,
            false,
            false,
            unavliableCodeRanges,
            null,
            null);
        // These properties are disabled for this retry type.
        tempUnavailable.disableProperty("MaxRetryTime");
        tempUnavailable.disableProperty("MinRetryInterval");
        tempUnavailable.disableProperty("IncreaseRetryIntervalAfterEachRetry");
        tempUnavailable.disableProperty("OverrideRetryAfterTime");
        tempUnavailable.disableProperty("CodeRanges");
        m_settings.m_supportedHttpRetryType.add(tempUnavailable);
        // The base key and each postfixed key ("TemporarilyUnavailableRetry" + postfix) are
        // recorded as defined settings.
        m_definedSettings.put("TemporarilyUnavailableRetry", true);
        for (String postfix : tempUnavailable.getAllKeyPostfixes())
        {
            m_definedSettings.put("TemporarilyUnavailableRetry" + postfix, true);
        }

        WholeNumberIntervalList rateLimitCodeRanges = new WholeNumberIntervalList();
        rateLimitCodeRanges.AddInterval(
            HttpStatus.SC_TOO_MANY_REQUESTS,
            HttpStatus.SC_TOO_MANY_REQUESTS);
        HttpRetryType rateLimit = new HttpRetryType(
            "RateLimitRetry",
            -1,
            -1,
            DEFAULT_RATE_LIMIT_RETRY_TIMEOUT,
            false,
            false,
            rateLimitCodeRanges,
            null,
            null);
        rateLimit.disableProperty("MaxRetryTime");
        rateLimit.disableProperty("MinRetryInterval");
        rateLimit.disableProperty("IncreaseRetryIntervalAfterEachRetry");
        rateLimit.disableProperty("OverrideRetryAfterTime");
        rateLimit.disableProperty("CodeRanges");
        m_settings.m_supportedHttpRetryType.add(rateLimit);
        m_definedSettings.put("RateLimitRetry", true);
        for (String postfix : rateLimit.getAllKeyPostfixes())
        {
            m_definedSettings.put("RateLimitRetry" + postfix, true);
        }
    }


    @Override
    protected ProductInfoHandler getProductInfoHandler() {
        String version = null;
        try {
            // Property 170 holds the driver version.
            version = getProperty(170).getString();
        } catch (Exception ex) {
            // If the property cannot be read, an empty version is used.
            version = "";
        }
        return new ProductInfoHandler("SimbaApacheSparkJDBCDriver.lic", "Simba Apache Spark JDBC Driver", version,
                HiveJDBCCommonDriver.class);
    }



  /**
   * Returns the "connection" log that is used by the given driver for all
   * logging in the connection context.
   * @return the appropriate log for this class
   */
    @Override
    public ILogger getConnectionLog()
    {
        // Used when no log was passed to the constructor.
        if (null == m_log)
        { 
            return ((DSIEnvironment)getParentEnvironment()).getLog();
        }
        else
        {
            return m_log;
        }
    }

    /**
     * Returns the prefix for the connection log file.
     * @return the prefix for the connection log file
     */
    @Override
    protected String getConnectionLogFileName() {
        
        // The branding preference wins; otherwise "SparkJDBC_connection_" is used.
        return (null != BrandingPreferences.defaultConnectionLogFileName) 
                ? BrandingPreferences.defaultConnectionLogFileName : "SparkJDBC_connection_";
    }

    @Override
    public ConnSettingResponseMap updateConnectionSettings(HiveJDBCSettings settings, ConnSettingRequestMap connSettingRequestMap,
			ConnSettingResponseMap response) {

		// Tracks whether AuthMech came from the caller. A default set below only decides which
		// settings are verified.
		boolean preSetAuthMech = false;

		verifyOptionalSetting("DecimalColumnScale", connSettingRequestMap, response);
		verifyRequiredSetting("HiveServerType", connSettingRequestMap, response);

		// AOSS only supports HS2
		if (settings.m_serviceDiscoveryMode == ServiceDiscoveryMode.AOSS) {
			// With AOSS discovery the server type is forced to HiveServer2 before the checks
			// below, which apply only to HS2.
			settings.m_hiveServerType = HiveServerType.HiveServer2;
		}

		// Determine if AuthMech was preset.
		if (null != settings.m_authMech) {
			preSetAuthMech = true;
		} else {
			// Set AuthMech to be used for verifying settings only. Update
			// default AuthMech based on TransportMode.
			if (TransportMode.HTTP == settings.m_transportMode) {
				// Default mech by transport: HTTP gives UIDPWD, anything else gives
				// SASL_PLAIN_UID.
				settings.m_authMech = AuthMech.UIDPWD;
			} else {
				settings.m_authMech = AuthMech.SASL_PLAIN_UID;
			}
		}

		// Only use advanced options with HiveServer2.
		if (HiveServerType.HiveServer2 == settings.m_hiveServerType) {

			// No authentication over SSL enables SSL.
			if (AuthMech.NOAUTH_SSL == settings.m_authMech) {
				settings.m_serverSSLSettings.m_enableSSL = true;
			}

			// Plain UID/PWD over SSL is mapped to SSL with UIDPWD.
			if (AuthMech.SASL_PLAIN_UIDPWD_SSL == settings.m_authMech) {
				settings.m_serverSSLSettings.m_enableSSL = true;
				// SSL is enabled first, then the mech is rewritten to UIDPWD. This block must stay
				// before the UIDPWD checks so they apply to it.
				settings.m_authMech = AuthMech.UIDPWD;
			}

			// If authentication is via Username/Password, UID & PWD are
			// required or (Username/Password, Token, PWD)
			if (AuthMech.UIDPWD == settings.m_authMech) {
				// UID and PWD are optional only with a defaulted mech over non-HTTP transport.
				// Otherwise PWD is required, and UID is required too unless a branding default UID
				// exists.
				if (!preSetAuthMech && (TransportMode.HTTP != settings.m_transportMode)) {
					// UID and PWD are optional when AuthMech was not preset.
					verifyOptionalSetting("UID", connSettingRequestMap, response);
					verifyOptionalSetting("PWD", connSettingRequestMap, response);
				} else {
					// If this driver supports token:
					if (null != BrandingPreferences.defaultUID) {
						verifyOptionalSetting("UID", connSettingRequestMap, response);
					} else {
						verifyRequiredSetting("UID", connSettingRequestMap, response);
					}
					verifyRequiredSetting("PWD", connSettingRequestMap, response);
				}
			}

			// With PLAIN mech, UID is required only if AuthMech was preset.
			if (AuthMech.SASL_PLAIN_UID == settings.m_authMech) {
				if (preSetAuthMech) {
					verifyRequiredSetting("UID", connSettingRequestMap, response);
				} else {
					verifyOptionalSetting("UID", connSettingRequestMap, response);
				}
			}

			if (AuthMech.SASL_KERBEROS == settings.m_authMech) {
				verifyOptionalSetting("KrbRealm", connSettingRequestMap, response);
				verifyRequiredSetting("KrbHostFQDN", connSettingRequestMap, response);
				verifyRequiredSetting("KrbServiceName", connSettingRequestMap, response);
				verifyOptionalSetting("krbAuthType", connSettingRequestMap, response);
			}

			// Covers SSL turned on by the mech mapping above as well.
			if (settings.m_serverSSLSettings.m_enableSSL) {
				verifyOptionalSetting("SSLKeyStore", connSettingRequestMap, response);
				verifyOptionalSetting("SSLKeyStorePwd", connSettingRequestMap, response);
				verifyOptionalSetting("SSLTrustStore", connSettingRequestMap, response);
				verifyOptionalSetting("SSLTrustStorePwd", connSettingRequestMap, response);
				verifyOptionalSetting("AllowSelfSignedCerts", connSettingRequestMap, response);
				verifyOptionalSetting("CAIssuedCertNamesMismatch", connSettingRequestMap, response);
			}
		}

		return response;
	}

	@Override
	protected void setDefaultProperties() throws ErrorException {
		try {
            // Set before calling the base defaults. A failure in either step is reported as
            // CONN_DEFAULT_PROP_SETTING_ERR.
            setProperty(40, new Variant(0, "N") );

            super.setDefaultProperties();
		} catch (Exception ex) {
			throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
			    HiveJDBCMessageKey.CONN_DEFAULT_PROP_SETTING_ERR.name(),
			    ex.getMessage());
		}
    }

	@Override
	protected void doReset() throws ErrorException {
        // Reset only reapplies the implementation defaults.
        setImplementationDefaultSettings();
	}

    @Override
	public IHiveCustomScalarFnFactory getScalarFnHelper() {
		// No custom scalar function helper; callers get null.
		return null;
	}

	@Override
	protected void setDefaultPort() {
        // Sets no default port; only logs entry.
        LogUtilities.logFunctionEntrance(getConnectionLog());

	}

	/** Service Discovery **/
	@Override
    protected boolean readServiceDiscoverySettings(final String serviceDiscMode, final ConnSettingRequestMap connSettingRequestMap) throws ErrorException
    {
        // AOSS discovery is used when AOSSStatusEndpoints is present, even without the mode, or
        // when the mode is AOSS in any case. The factory must also support AOSS. Otherwise the
        // base discovery settings are read.
        Variant setting = getOptionalSetting("AOSSStatusEndpoints",
                connSettingRequestMap);

        // Use AOSS service discovery if it is selected and supported by the factory
        if(null != setting ||
            ServiceDiscoveryMode.AOSS.name().equalsIgnoreCase(serviceDiscMode)){
                if(m_factory.supportServiceDiscoveryMode(ServiceDiscoveryMode.AOSS, getConnectionLog()))
                {
                    setAOSSServiceDiscovery(connSettingRequestMap, setting);
                    return true;
                }
        }

        return super.readServiceDiscoverySettings(serviceDiscMode,
                connSettingRequestMap);
    }
    
    
    /**
     * Parses the Endpoints from AOSS. Sets up other properties required by service discovery,
     * such as HiveServerType, the AOSS status request timeout and the AOSS AuthMech.
     * @param connSettingRequestMap map only used for retrieving AOSS related connection properties (e.g. timeout)
     * @param setting of type Variant retrieved from mapped connSettingRequestMap and use to extract endpoint details
     * @throws ErrorException
     */
    protected void setAOSSServiceDiscovery(final ConnSettingRequestMap connSettingRequestMap, Variant setting) throws ErrorException {

        // Mark the required settings as defined settings so they can be checked.
        m_definedSettings.put("AOSSStatusEndpoints", true);
        // Set the serviceDiscoveryMode to the Property
        m_settings.m_serviceDiscoveryMode = ServiceDiscoveryMode.AOSS;

        // ServiceDiscoveryMode=AOSS alone: the endpoints are required.
        String sLocations = ((null == setting) ? getRequiredSetting("AOSSStatusEndpoints", connSettingRequestMap) : setting).getString();

        // AOSS always uses HiveServer2.
        m_definedSettings.put("HiveServerType", true);
        m_settings.m_hiveServerType = HiveServerType.HiveServer2;

        // Parse out the AOSS endpoints
        try {
            // Comma-separated, e.g. "h1:10000,h2:10000" gives two endpoints tried in order.
            // Entries are not trimmed. An empty value gives one empty entry, which later fails URI
            // building.
            m_settings.m_serviceDiscoveryEndpoints = sLocations.split(",");
        } catch (Exception ex){
            final ErrorException err = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(),
                    new String[]{ServiceDiscoveryMode.AOSS.toString(),
                            ex.getMessage() });
            err.initCause(ex);
            throw err;
        }

        // Get the status request timeout (in seconds) from connection settings if it exists. Use the default
        // value if it is not provided. Warn if value is not valid.
        setting = getOptionalSetting("AOSSStatusRequestTimeout", connSettingRequestMap);
        if(null != setting){
            try {
                // Seconds are converted to milliseconds, e.g. 30 gives 30000. 0 is accepted.
                // Negative or non-integer values fall back to the default with a warning.
                if (setting.getInt() >= 0){
                    m_settings.m_AOSSSocketTimeout = setting.getInt() * 1000;
                } else {
                    if (null != getWarningListener()) {
                    	getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, HiveCommonJDBC.HIVE_ERROR,
                    			HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR.name(), new String[]{setting.getString(), "AOSSStatusRequestTimeout", String.valueOf(HiveCommonJDBC.AOSS_DEFAULT_SOCKET_TIMEOUT)}));
                    }

                    m_settings.m_AOSSSocketTimeout = HiveCommonJDBC.AOSS_DEFAULT_SOCKET_TIMEOUT;
                }
            } catch (Exception e) {
                if (null != getWarningListener()) {
                	getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, HiveCommonJDBC.HIVE_ERROR,
                			HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR.name(), new String[]{setting.getString(), "AOSSStatusRequestTimeout",String.valueOf(HiveCommonJDBC.AOSS_DEFAULT_SOCKET_TIMEOUT)}));
                }

                m_settings.m_AOSSSocketTimeout = HiveCommonJDBC.AOSS_DEFAULT_SOCKET_TIMEOUT;
            }
        } else { // not provided
        	m_settings.m_AOSSSocketTimeout = HiveCommonJDBC.AOSS_DEFAULT_SOCKET_TIMEOUT;
        }

        //Mapping AOSS values to their respective AuthMech values
        //Get the authMech from connection String
        Variant authMech = getOptionalSetting("AOSS_AuthMech",
                connSettingRequestMap);
        // Convert the index from the connection string to the
        // actual AuthMech value     
        if (null != authMech){
            // The default applies when the value is not an integer or is outside
            // AuthMech.values(). When AOSS_AuthMech is absent, m_AOSS_authMech is left unchanged.
            m_settings.m_AOSS_authMech = AuthMech.NOAUTH; //Default value
            int authMech_index = -1;
            try {
                authMech_index = authMech.getInt();
            } catch (Exception e) {
                if (null != getWarningListener()){
                	getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, HiveCommonJDBC.HIVE_ERROR,
                			HiveJDBCMessageKey.CONN_AUTH_MECH_SET_TO_DEFAULT.name(),
                			new String[]{m_settings.m_AOSS_authMech.toString()}));
                }
            } 
            // The index selects by enum ordinal, so reordering AuthMech changes which mech each
            // number means.
            if (authMech_index < AuthMech.values().length && authMech_index >= 0){
                m_settings.m_AOSS_authMech = AuthMech.values()[authMech_index];
            }

            // Kerberos is not supported together with an AOSS endpoint.
            if (AuthMech.SASL_KERBEROS == m_settings.m_authMech) //AuthMech values are set
            {
                throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.UNSUPPORTED_OPERATION_ERR.name(),
                    new String[]{"Authentication via Kerberos is not supported for AOSS endpoint."});
            }
            
            // Only UIDPWD and NOAUTH are kept. Any other mech is reset to NOAUTH with two
            // warnings.
            if (AuthMech.UIDPWD != m_settings.m_AOSS_authMech && 
                AuthMech.NOAUTH != m_settings.m_AOSS_authMech)
            { 
               if (null != getWarningListener()){
            	   getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, HiveCommonJDBC.HIVE_ERROR, 
            			   HiveJDBCMessageKey.CONN_INVALID_AUTH_MECH_ERROR.name(),
            			   new String[]{m_settings.m_AOSS_authMech.toString()}));
               }
               // Set m_AOSS_authMech to no authentication
               m_settings.m_AOSS_authMech = AuthMech.NOAUTH;
               if (null != getWarningListener()){
            	   getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, HiveCommonJDBC.HIVE_ERROR,
            			   HiveJDBCMessageKey.CONN_AUTH_MECH_SET_TO_DEFAULT.name(),
            			   new String[]{m_settings.m_AOSS_authMech.toString()}));  
               }
            }
        } 

        // Mark the required settings as defined settings so they can be checked.
        m_definedSettings.put("AOSS_AuthMech", true);
    }

}
