package com.nortevik.client.spark.core;

/**
 * <p>
 * Defines constants that are used in SparkJDBC.
 * </p>
 */
public class SparkJDBC {
    /**
     * <p>
     * The name of the default catalog.
     * </p>
     */
    public static final String SPARK_CATALOG = "Spark";

    /**
     * <p>
     * The SparkSQL product name.
     * </p>
     */
    public static final String SPARK_PRODUCT_NAME = "SparkSQL";

    /**
     * <p>
     * SparkJDBCDriver component name.
     * </p>
     */
    public static final String SPARK_COMPONENT_NAME = "SparkJDBCDriver";

    /**
     * <p>
     * The DbName connection property value for Spark.
     * </p>
     */
    public static final String CONN_DB_SPARK_VALUE = "Spark";

    /**
     * <p>
     * SparkJDBC sub protocal name.
     * </p>
     */
    public static final String SPARK_SUBPROTOCAL_NAME = "spark";

    /**
     * <p>
     * The Spark default UID name.
     * </p>
     */
    public static final String SPARK_DEFAULT_UID_NAME = "Spark";

    /**
     * Property name for setting UID
     */
    public static final String SPARK_DEFAULT_UID_PROPERTY_KEY = "hive.server2.proxy.user";
    
    /**
     * Indicates whether Catalog and Schema Support enabled by default."0" is legacy behavior
     * and "1" is standard JDBC behavior for this property.
     */
    public static final String CATALOG_SCHEMA_SWITCH_DEFAULT = "1";

    /**
     * The log file that is written into, if logging is enabled
     */
    public static final String SPARK_LOG_NAME = "SparkJDBC_driver";

    /**
     * Prefix that will be used to format the name of the log file for each connection.
     */
    public static final String SPARK_LOG_PREFIX_NAME = "SparkJDBC_connection_";

    /**
     * Spark license file name
     */
    public static final String SPARK_LICENSE_FILE_NAME = "SimbaApacheSparkJDBCDriver.lic";

    /**
     * Spark license product name
     */
    public static final String SPARK_LICENSE_PRODUCT_NAME = "Simba Apache Spark JDBC Driver";

    /**
     * Databricks license file name
     */
    public static final String DATABRICKS_LICENSE_FILE_NAME = "SimbaDatabricksJDBCDriver.lic";

    /**
     * Databricks license product name
     */
    public static final String DATABRICKS_LICENSE_PRODUCT_NAME = "Simba Databricks JDBC Driver";
}
