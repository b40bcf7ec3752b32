/*
 * Describes the environment for a telemetry event's system_configuration: the driver's name and
 * version, the operating system and Java runtime from JVM system properties, the default locale
 * and charset, and the client application name that is passed in. The field initializers run on
 * each construction, so every instance holds the values current when it is built.
 */
package com.nortevik.client.hivecommon.telemetry;

import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * The system the driver runs on: the driver, the operating system, the Java runtime, locale and character set,
 * and the client application (its UserAgentEntry).
 */
class DriverSystemConfiguration {
    /**
     * Joins four parts with dots as major.minor.hotfix.build; the feature flag URL uses the same
     * string.
     */
    static final String DRIVER_VERSION = HiveJDBCCommonDriver.DRIVER_MAJOR_VERSION + "."
        + HiveJDBCCommonDriver.DRIVER_MINOR_VERSION + "." + HiveJDBCCommonDriver.DRIVER_HOT_FIX_VERSION + "."
        + HiveJDBCCommonDriver.DRIVER_BUILD_NUMBER;

    public String driver_name = HiveJDBCCommonDriver.DRIVER_NAME;
    public String driver_version = DRIVER_VERSION;
    /**
     * System.getProperty returns null for an unset key, so these fields may be null.
     */
    public String os_name = System.getProperty("os.name");
    public String os_version = System.getProperty("os.version");
    public String os_arch = System.getProperty("os.arch");
    public String runtime_name = System.getProperty("java.vm.name");
    public String runtime_version = System.getProperty("java.version");
    public String runtime_vendor = System.getProperty("java.vendor");
    /**
     * Locale.toString gives forms such as "en_US".
     */
    public String locale_name = Locale.getDefault().toString();
    public String char_set_encoding = Charset.defaultCharset().name();
    public String client_app_name;

    DriverSystemConfiguration(ILogger logger, String clientAppInfo) {
        // Logs the entry with the application info, then stores that info unchanged, even if it is
        // null.
        LogUtilities.logFunctionEntrance(logger, clientAppInfo);
        client_app_name = clientAppInfo;
    }
}
