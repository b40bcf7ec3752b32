/*
 * Compile-time defaults for the driver's branding and connection settings, kept as public static
 * final constants with no methods or instances, so other code reads them directly by class name.
 */
package com.nortevik.client.hivecommon;

/**
 * Class to store constants for default driver brand preferences.
 */
public final class BrandingPreferences {

    public static final Boolean defaultCatalogSchemaSwitch = false;
    /**
     * Major, minor, hot-fix and build numbers together form the default driver version reported by
     * the driver.
     */
    public static final int defaultDriverMajorVersion = 2;
    public static final int defaultDriverMinorVersion = 6;
    public static final int defaultDriverHotFixVersion = 25;
    public static final int defaultDriverBuildNumber = 1044;

    public static final String defaultDriverName = "DatabricksJDBC";

    // Default value for constant
    public static final boolean defaultPreparedMetaLimitZero = false;

    public static final String defaultVendorName = "Databricks";

    // Used for Thrift Session tagging
    public static final boolean defaultThriftSessionTagging = true;

    public static final boolean bypassCheckForApplySSPWithQueries = false;

	/**
	 * With this default, a username and password style mechanism is chosen unless a user selects
	 * another.
	 */
	public static final AuthMech defaultAuthMech = AuthMech.UIDPWD;
    public static final int defaultAsyncExecPollInterval = 1; // Amount of time to wait, in seconds, between async execute polls
	public static final boolean disableCatalogCallsUsingQueries = true;
    public static final String defaultConnectionLogFileName = "DatabricksJDBC_connection_";
    public static final String defaultDriverLogName = "DatabricksJDBC_driver";
    /**
     * A null default rather than an empty string, so code reading this must handle null before
     * splitting or scanning it.
     */
    public static final String defaultNonRowcountQueryPrefixes = null;
	/**
	 * Port 443 pairs with SSL being enabled and HTTP transport being the defaults below.
	 */
	public static final int defaultPort = 443;
	public static final boolean defaultSSLEnabled = true;
	public static final String defaultSubprotocolName = "databricks";
	public static final TransportMode defaultTransportMode = TransportMode.HTTP;
	/**
	 * Fixed default user ID used when none is given.
	 */
	public static final String defaultUID = "token";

    public static final int defaultUseNativeQuery = 2;

    public static final String driverComponentName = "DatabricksJDBCDriver";
    
    public static final boolean isPortRequired = false;

}
