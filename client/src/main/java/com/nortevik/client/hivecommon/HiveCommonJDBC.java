package com.nortevik.client.hivecommon;

/**
 * Common Hive JDBC constants.
 */

public class HiveCommonJDBC
{
    public static final String HIVE_SCHEMA = "HiveSchema";

    public static final String HIVE_DEFAULT_SCHEMA = "default";
    
    public static final int HIVE_ERROR = 101;

    /**
     * Short.MAX_VALUE is 32767, the largest size a short can hold.
     */
    public static final short VARCHAR_MAX_COLUMN_SIZE = Short.MAX_VALUE;
    
    public static final short VARCHAR_DEFAULT_COLUMN_SIZE = 255;
                        
    public static final String SASL_ANONYMOUS = "anonymous";

    public static final String HIVE_SERVER2_TYPE_VALUE = "2";
    
    public static final String CATALOG_SCHEMA_SWITCH_DEFAULT = "1";
    

    public static final int AESTATEMENT_TABLE_NOT_FOUND_ERROR_CODE = 12010;
    
    public static final int AESTATEMENT_COLUMN_NOT_FOUND_ERROR_CODE = 12000;
    
    /**
     * HY000 is the SQLSTATE class for a general error.
     */
    public static final String SQL_GENERAL_ERROR_STATE = "HY000";
    
    public static final String FQDN_HOST_PLACEHOLDER = "_HOST";
    
    public static final int DEFAULT_TABLE_NAME_COL_INDEX = 0;

    public static final int DEFAULT_ISTEMPORARY_COL_INDEX = 1;

    /**
     * Against the default layout, table name moves from column 0 to 1 and isTemporary from 1 to 2.
     */
    public static final int SPARK210_TABLE_NAME_COL_INDEX=1;    

    public static final int SPARK210_ISTEMPORARY_COL_INDEX=2;
    
    public static final long DEFAULT_FETCH_END_WAIT_TIME = 5;

    /**
     * The default "scale" value for Decimal columns where the scale is not
     * specified or is invalid.
     */
    public static final short DEFAULT_DECIMAL_SCALE = 10;
    
    /**
     * System property name used to get the JDBC driver in
     * non-ServerSidePropertiesLevel=ON mode.
     */
    public static final String NON_SSP_DRIVER = "driver";
    
    /**
     * System property name used to get the URL in non-ServerSidePropertiesLevel=ON
     * mode.
     */
    public static final String NON_SSP_URL = "url";


    public static final int AOSS_DEFAULT_SOCKET_TIMEOUT = 30000;
    
    /** Synatx Switches for raw query conversion */
    public static final String INSERT_SYNTAX = "INSERT";
    public static final String UPSERT_SYNTAX = "UPSERT";
    
    public static final String CUSTOM_HTTP_HEADER_PREFIX = "http.header.";
    
    /**
     * Same 32767 as the varchar maximum, widened here to int.
     */
    public static final int DEFAULT_BINARY_COLUMN_SIZE = Short.MAX_VALUE;
}
