package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.utilities.ConnSettingRequestMap;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

/**
 * Logging helpers of the connection code.
 */
public final class CommonCoreUtils {

    private CommonCoreUtils() {
    }

    /**
     * Logs the start of a connection attempt: the driver version and the connection settings (passwords and
     * other hidden keys masked).
     *
     * @param log the connection log.
     * @param settings the connection settings.
     * @param major the driver major version.
     * @param minor the driver minor version.
     * @param hotFix the driver hot fix version.
     * @param build the driver build number.
     */
    public static void logConnectionFunctionEntrance(ILogger log, ConnSettingRequestMap settings, int major,
        int minor, int hotFix, int build) {
        LogUtilities.logInfo("Driver version " + major + "." + minor + "." + hotFix + "." + build
            + ", Java " + System.getProperty("java.version") + ", connection settings: " + settings, log);
    }
}
