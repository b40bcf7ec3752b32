package com.nortevik.client.hivecommon;

import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TProtocolVersion;

/**
 * AbstractServerVersionUtils is a collection of methods for low level server version based decisions. A particular platform(ex: Hive, Pig,
 * Impala Spark ) can extend this class to implement things specific to that platform.
 */
public abstract class AbstractServerVersionUtils implements IServerVersionUtils
{
    /** Indices into the parsed version array and into the "_" separated parts of a server version name. */
    static int MAJOR_ARR_IDX = 0;
    static int MINOR_ARR_IDX = 1;
    static int PATCH_ARR_IDX = 2;
    /**
     * The name indices start at 1 because part 0 of the "_" split is never parsed.
     */
    static int MAJOR_VERSION_IDX = 1;
    static int MINOR_VERSION_IDX = 2;
    static int PATCH_VERSION_IDX = 3;

    /**
     * Returns the highest protocol version supported by the client,
     * HIVE_CLI_SERVICE_PROTOCOL_V6.
     */
    @Override
    public TProtocolVersion getHighestClientProtocol() {
        return TProtocolVersion.HIVE_CLI_SERVICE_PROTOCOL_V6;
    }

    /*
     * This method will return true if Server_Version 1 is greater than or equal to server version 2.
     * 
     */    
    public boolean greaterThanOrEqualTo(IServerVersion serverVersion1, IServerVersion serverVersion2)
    {
        // Both versions are reduced to {major, minor, patch} before comparing.
        int versionArr1[] = parseServerVersionParts(serverVersion1);
        int versionArr2[] = parseServerVersionParts(serverVersion2);
        // Major is compared first, then minor, then patch, and equal versions count as greater or
        // equal. For example, 2.1.0 against 1.9.9 is true on major, and 2.1.0 against 2.1.3 is
        // false on patch.
        boolean greaterThaMajorVersion = versionArr1[MAJOR_ARR_IDX] > versionArr2[MAJOR_ARR_IDX];
        boolean greaterThanMinorVersion = versionArr1[MAJOR_ARR_IDX] == versionArr2[MAJOR_ARR_IDX] && versionArr1[MINOR_ARR_IDX] > versionArr2[MINOR_ARR_IDX];
        boolean greaterThanOrEqualPatchVersion = versionArr1[MAJOR_ARR_IDX] == versionArr2[MAJOR_ARR_IDX] && versionArr1[MINOR_ARR_IDX] == versionArr2[MINOR_ARR_IDX] &&  (versionArr1[PATCH_ARR_IDX] >= versionArr2[PATCH_ARR_IDX]);
        return greaterThaMajorVersion || greaterThanMinorVersion || greaterThanOrEqualPatchVersion;
    }

    @Override
    public boolean isSupportedProtocol(TProtocolVersion protocol)
    {
        // Enum compareTo follows declaration order, so every constant declared after V6 is
        // reported unsupported and V6 and all earlier ones are supported.
        return protocol.compareTo(getHighestClientProtocol()) <= 0;
    }

    @Override
    public boolean supportsUnsetClientProtocol()
    {
        return false;
    }

    /*
     * This method will return Major/Minor/Patch version parts of serverVersion.
     * For AUTO all parts are 0.
     */    
    private int[] parseServerVersionParts(IServerVersion serverVersion) {
        // Parts missing from the name stay 0: a name X_3 gives {3,0,0}, and X_3_1_2 gives {3,1,2}.
        // A non-numeric part throws NumberFormatException.
        int versionArray[] = new int[3];
        String serverVersionName = serverVersion.name();
        // AUTO yields {0,0,0}, so it compares equal to 0.0.0 and below any version with a nonzero
        // part.
        if(!serverVersionName.equals("AUTO"))
        {
            String versionParts[] = serverVersionName.split("_");
            if(versionParts.length > MAJOR_VERSION_IDX) {
                versionArray[MAJOR_ARR_IDX] = new Integer(versionParts[MAJOR_VERSION_IDX]);
            }
            if(versionParts.length > MINOR_VERSION_IDX) {
                versionArray[MINOR_ARR_IDX] = new Integer(versionParts[MINOR_VERSION_IDX]);
            }
            if(versionParts.length > PATCH_VERSION_IDX) {
                versionArray[PATCH_ARR_IDX] = new Integer(versionParts[PATCH_VERSION_IDX]);
            }
        }
        return versionArray;
    }
    
    @Override
    public IServerVersion parseServerVersion(String dbVersion)
    {
        // This delegates with null as the second argument.
        return parseServerVersion(dbVersion, null);
    }

    /**
     * Returns true if the response to GetDBTables contains table comments.
     */
    @Override
    public boolean supportsGetTablesAPIComments(IServerVersion serverVersion)
    {
    	return true;
    }
    
    /**
     * Returns true if the platform supports DML results.
     * 
     * @return False in default implementation.
     */
    @Override
    public boolean supportsDMLResults()
    {
    	return false;
    }
    
    /**
     * Determines whether the server version supports qualified type names.
     * That is, whether the type names are like decimal(19, 2) instead of simply "decimal".
     *
     * @param serverVersion
     *            The current server version.
     * @return Default implementation is to return false.
     */
    @Override
    public boolean supportsQualifiedTypeNames(final IServerVersion serverVersion)
    {
    	return false;
    }
    
    
    @Override
    public boolean supportsLeftFunction(final IServerVersion serverVersion)
    {
    	return false;
    }
    
    @Override
    public boolean supportsMonthNameFunction(final IServerVersion serverVersion)
    {
    	return false;
    }

    @Override
    public boolean supportsQuarterFunction(final IServerVersion serverVersion)
    {
    	return false;
    }

    @Override
    public boolean supportsRightFunction(final IServerVersion serverVersion)
    {
    	return false;
    }

	@Override
	public boolean supportsWeekFunction(IServerVersion serverVersion) {
		return false;
	}
}
