package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.core.interfaces.IDriver;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.sql.DriverAction;

/**
 *
 * Databricks Runtime JDBC Driver Action.
 *
 */

public class S42DriverAction implements DriverAction {

    /**
     *
     * Deregisters this driver when the driver is unloaded from the server.
     * <P>
     * Only call this function if all pooled data source, unpooled data
     * source, and all open connections have been closed.
     *
     */
    @Override
    public void deregister() {
        IDriver driver = DSIDriverSingleton.getInstance();
        // With no driver instance there is nothing to deregister.
        if (null != driver) {
            try {
                // DriverAction.deregister declares no checked exceptions, so failures are only
                // logged: first a general HY000 error, then the original cause.
                driver.deregister();
            } catch (Exception e) {
                LogUtilities.logError(ExceptionConverter.getInstance().toSQLException(
                    "HY000",
                    "An error occurred while de-registering the driver",
                    0,
                    ExceptionType.DEFAULT), driver.getDriverLog());
                LogUtilities.logError(e, driver.getDriverLog());
            }
        }
    }

}
