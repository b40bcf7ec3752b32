package com.nortevik.client.spark.core;

import com.nortevik.client.dsi.core.impl.DSIEnvironment;
import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The Spark implementation of IEnvironment.
 */
public class SparkJDBCEnvironment extends DSIEnvironment {

    /**
     * The constructor for the environment.
     *
     * @param jdbcDriver
     *            A reference to the driver that manages the environment.
     *
     * @throws ErrorException
     *             If the function failed.
     */
    public SparkJDBCEnvironment(SparkJDBCDriver jdbcDriver) throws ErrorException {
        super(jdbcDriver);
        // Logs through the driver's log, passed in directly, during construction.
        LogUtilities.logFunctionEntrance(jdbcDriver.getDriverLog(), jdbcDriver);
    }

    @Override
    public void close() {
        // Only logs; this environment releases nothing else on close.
        LogUtilities.logFunctionEntrance(this.getLog());
    }

    @Override
    public IConnection createConnection() throws ErrorException {
        LogUtilities.logFunctionEntrance(this.getLog());
        // Each call creates a new connection tied to this environment.
        return new SparkJDBCConnection(this);
    }
}
