/*
 * Registers the Spark type mappings once at class load, then supplies the common Hive driver with
 * its Spark parts: an environment factory, a client factory and a query translator. The
 * environment built here creates SparkJDBCConnection objects through its createConnection method.
 * Arrow result buffers are refused, and no query generator is given.
 */
package com.nortevik.client.spark.core;

import com.nortevik.client.dsi.core.interfaces.IEnvironment;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.DataTypeUtilities;
import com.nortevik.client.hivecommon.api.HiveServer2BaseBuffer;
import com.nortevik.client.hivecommon.api.IHiveClientFactory;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.hivecommon.querytranslation.IQueryGenerator;
import com.nortevik.client.hivecommon.querytranslation.IQueryTranslator;
import com.nortevik.client.hivecommon.querytranslation.hql.HiveQueryTranslator;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TColumnDesc;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TTypeId;
import com.nortevik.client.spark.api.AOSSExtendedHS2Factory;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.List;

/**
 * Simba Driver for Apache Spark.
 */
public class SparkJDBCDriver extends HiveJDBCCommonDriver{

    /**
     * Runs once when the class loads, before any driver is built, so both type ids map to
     * Types.VARCHAR for every instance.
     */
    static 
    {
        // NullType uses the same C data type as Varchar
        DataTypeUtilities.addHiveType(TTypeId.NULL_TYPE, (short) Types.VARCHAR);
    
        // VarcharType uses the same C data type as Varchar
        DataTypeUtilities.addHiveType(TTypeId.VARCHAR_TYPE, (short) Types.VARCHAR);
    }
    /** 
     * Constructs a new SparkJDBCDriver object with the default values.
     * @throws ErrorException 
     */

    public SparkJDBCDriver() throws ErrorException
    {
        // Both null checks test string literals, which are never null, so the first branch is
        // always taken and "DatabricksJDBCDriver" and "DatabricksJDBC_driver" are passed on.
        super(
                // License file name; falls back to SparkJDBCDriver.
                (null != "DatabricksJDBCDriver") ? "DatabricksJDBCDriver" : "SparkJDBCDriver",
                "Spark",
                // Log category name; falls back to SparkJDBC_driver.
                (null != "DatabricksJDBC_driver") ? "DatabricksJDBC_driver" : "SparkJDBC_driver");
    }

    /**
     * Passes the caller's license file, platform and log category names to the common driver
     * unchanged.
     */
    public SparkJDBCDriver(final String licenseFileName, final String platformName, final String logCategoryName) throws ErrorException
    {
        super(licenseFileName, platformName, logCategoryName);
    }
    
    /**
     * Throws ARROW_JAVA_VER_UNSUPPORTED on every call, whatever the arguments are.
     */
    @Override
    public HiveServer2BaseBuffer createArrowBuffer(
        ILogger logger,
        List<TColumnDesc> typeDescList,
        boolean isLz4Compressed,
        HiveJDBCSettings settings)
        throws ErrorException
    {
        // Arrow buffers are not supported by this driver.
        throw s_HiveMessages.createGeneralException(
            HiveJDBCMessageKey.ARROW_JAVA_VER_UNSUPPORTED.name());
    }

    @Override
    public IEnvironment createEnvironment()
        throws ErrorException {

        // Each call gives a new environment tied to this driver.
        return new SparkJDBCEnvironment(this);
    }

    @Override
    public IHiveClientFactory getClientFactory() {

        // Each call builds a new factory; none is cached.
        return new AOSSExtendedHS2Factory();
    }

    @Override
    public IQueryGenerator getQueryGenerator() {
        // Gives null, so callers must handle the case where there is no generator.
        return null;
    }

    @Override
    public IQueryTranslator getQueryTranslator() {

        // Each call gives a new translator.
        return new HiveQueryTranslator();
    }
}
