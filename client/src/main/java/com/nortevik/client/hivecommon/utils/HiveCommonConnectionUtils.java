package com.nortevik.client.hivecommon.utils;

import com.nortevik.client.dsi.core.utilities.ConnSettingRequestMap;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.hivecommon.DownloadableResultSettings;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.HttpErrorEmulationSettings;
import com.nortevik.client.hivecommon.HttpRetrySettings;
import com.nortevik.client.hivecommon.HttpRetryType;
import com.nortevik.client.hivecommon.WholeNumberIntervalList;
import com.nortevik.client.hivecommon.api.SSOSAMLSettings;
import com.nortevik.client.hivecommon.api.ZookeeperSettings;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc.common.SSLSettings;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;

import java.util.ArrayList;
import java.util.Map;

/**
 * Readers of the connection settings that fill the Hive setting objects: HTTP retry and error emulation,
 * ZooKeeper, SAML 2.0 SSO, downloadable (cloud fetch) results, telemetry, and positive numbers. An invalid value is
 * reported as a warning (or logged) and the default is kept.
 */
public final class HiveCommonConnectionUtils
{
    /** Default number of parallel result file downloads. */
    private static final int DEFAULT_MAX_DOWNLOAD_THREADS = 10;

    /** Default time, in seconds, to wait for one result file. */
    private static final int DEFAULT_DOWNLOAD_TIMEOUT = 300;

    /** Default number of consecutive retries of a failed result file download. */
    private static final int DEFAULT_MAX_DOWNLOAD_RETRIES = 5;

    /** Default number of telemetry events sent in one request. */
    private static final int DEFAULT_TELEMETRY_BATCH_SIZE = 200;

    /** Default time, in seconds, after which queued telemetry events are sent. */
    private static final int DEFAULT_TELEMETRY_TIMER = 10;

    private HiveCommonConnectionUtils()
    {
    }

    /**
     * Reads, for each supported retry type {@code <Key>}, the settings {@code <Key>} (0/1) and
     * {@code <Key><Postfix>} for the postfixes the type enables (Timeout, MaxRetryTime, MinRetryInterval in
     * seconds; IncreaseRetryIntervalAfterEachRetry, OverrideRetryAfterTime 0/1; CodeRanges like "500-503,429").
     *
     * @param requestMap the connection settings.
     * @param retryTypes the retry types the driver supports.
     * @param retrySettingsList receives one HttpRetrySettings per type.
     * @param warningListener receives warnings for invalid values, may be null.
     */
    public static void readHttpRetrySettings(
        ConnSettingRequestMap requestMap,
        ArrayList<HttpRetryType> retryTypes,
        ArrayList<HttpRetrySettings> retrySettingsList,
        IWarningListener warningListener)
    {
        if (null == retryTypes)
        {
            return;
        }
        for (HttpRetryType type : retryTypes)
        {
            String key = type.m_httpRetryTypeKey;
            HttpRetrySettings retry = new HttpRetrySettings(type);
            retry.m_enableRetry = readBoolean(requestMap, key, true, warningListener);
            if (type.isPropertyEnabled(HttpRetryType.TIMEOUT_KEY))
            {
                retry.m_timeout = readNonNegativeInt(
                    requestMap, key + HttpRetryType.TIMEOUT_KEY, retry.m_timeout, warningListener);
            }
            if (type.isPropertyEnabled(HttpRetryType.MAX_RETRY_TIME_KEY))
            {
                retry.m_maxRetryTime = readNonNegativeInt(
                    requestMap, key + HttpRetryType.MAX_RETRY_TIME_KEY, retry.m_maxRetryTime, warningListener);
            }
            if (type.isPropertyEnabled(HttpRetryType.MIN_RETRY_INTEVAL_KEY))
            {
                retry.m_minRetryInterval = readNonNegativeInt(
                    requestMap, key + HttpRetryType.MIN_RETRY_INTEVAL_KEY, retry.m_minRetryInterval, warningListener);
            }
            if (type.isPropertyEnabled(HttpRetryType.INCREASE_RETRY_INTEVAL_AFTER_EACH_RETRY_KEY))
            {
                retry.m_increaseRetryIntervalAfterEachRetry = readBoolean(requestMap,
                    key + HttpRetryType.INCREASE_RETRY_INTEVAL_AFTER_EACH_RETRY_KEY,
                    retry.m_increaseRetryIntervalAfterEachRetry, warningListener);
            }
            if (type.isPropertyEnabled(HttpRetryType.OVERRIDE_RETRY_AFTER_TIME_KEY))
            {
                retry.m_overrideRetryAfterTime = readBoolean(requestMap,
                    key + HttpRetryType.OVERRIDE_RETRY_AFTER_TIME_KEY, retry.m_overrideRetryAfterTime, warningListener);
            }
            Variant codes = type.isPropertyEnabled(HttpRetryType.CODE_RANGES_KEY)
                ? requestMap.getProperty(key + HttpRetryType.CODE_RANGES_KEY) : null;
            if (null != codes)
            {
                WholeNumberIntervalList ranges = new WholeNumberIntervalList();
                if (ranges.InitializeIntervalList(codes.getString()))
                {
                    retry.m_codeRanges = ranges;
                }
                else
                {
                    postInvalidValue(warningListener, codes.getString(), key + HttpRetryType.CODE_RANGES_KEY, "the default");
                }
            }
            retrySettingsList.add(retry);
        }
    }

    /**
     * Reads the emulated HTTP errors (testing): with EnableHttpErrorTesting=1, HttpEmulatedError lists entries
     * {@code Kind:CallIntervals:HttpCode[:Message]} separated by '|', e.g. {@code ExecuteStatement:2-3:429} or
     * {@code Download:1-2:503}; the kind is a Thrift call name or Download, and its calls are numbered from 1.
     *
     * @param requestMap the connection settings.
     * @param emulationSettings receives the entries by kind.
     * @param warningListener receives warnings for invalid values, may be null.
     */
    public static void readHttpErrorEmulationSettings(
        ConnSettingRequestMap requestMap,
        Map<String, HttpErrorEmulationSettings> emulationSettings,
        IWarningListener warningListener)
    {
        Variant errors = requestMap.getProperty("HttpEmulatedError");
        if (!readBoolean(requestMap, "EnableHttpErrorTesting", false, warningListener) || null == errors)
        {
            return;
        }
        for (String entry : errors.getString().split("\\|"))
        {
            String[] fields = entry.trim().split(":", 4);
            try
            {
                HttpErrorEmulationSettings kind = emulationSettings.get(fields[0]);
                if (null == kind)
                {
                    kind = new HttpErrorEmulationSettings();
                    emulationSettings.put(fields[0], kind);
                }
                int code = Integer.parseInt(fields[2].trim());
                if (4 == fields.length)
                {
                    kind.addHttpErrors(fields[1], code, fields[3]);
                }
                else
                {
                    kind.addHttpErrors(fields[1], code);
                }
            }
            catch (RuntimeException e)
            {
                postInvalidValue(warningListener, entry, "HttpEmulatedError", "the default");
            }
        }
    }

    /**
     * Reads the ZooKeeper settings: EnableZookeeperTesting (0/1).
     *
     * @param requestMap the connection settings.
     * @param zookeeperSettings receives the settings.
     * @param warningListener receives warnings for invalid values, may be null.
     * @param logger the connection logger.
     */
    public static void readZookeeperSettings(
        ConnSettingRequestMap requestMap,
        ZookeeperSettings zookeeperSettings,
        IWarningListener warningListener,
        ILogger logger)
    {
        LogUtilities.logFunctionEntrance(logger, zookeeperSettings);
        zookeeperSettings.m_zkTestingEnabled = readBoolean(
            requestMap, "EnableZookeeperTesting", zookeeperSettings.m_zkTestingEnabled, warningListener);
    }

    /**
     * Reads the SAML 2.0 SSO settings into settings.m_ssoSamlSettings: SSOAuthFlow (0 browser, 1 token),
     * SSOBrowserTimeout (seconds), SSOBrowserTimeoutPrecedence, SSOLocalPort, SSOLogSensitiveInfoForDebug,
     * SSOMaxConsecutiveAuthTries, SSOReauthUnsafeApiCalls, SSOTestingAllowNonSSL, SSOTestingUseDevHeaders, and the
     * token of the token flow, Auth_AccessToken.
     *
     * @param requestMap the connection settings.
     * @param settings the connection's settings.
     * @param definedSettings receives the keys read, so they are not sent to the server.
     * @param logger the connection logger; invalid values are logged there.
     */
    public static void readSSOSAMLSettings(
        ConnSettingRequestMap requestMap,
        HiveJDBCSettings settings,
        Map<String, Boolean> definedSettings,
        ILogger logger)
    {
        SSOSAMLSettings sso = settings.m_ssoSamlSettings;
        Variant token = requestMap.getProperty("Auth_AccessToken");
        sso.m_ssoToken = (null == token) ? null : token.getString();
        definedSettings.put("Auth_AccessToken", true);
        String[] keys = { "SSOAuthFlow", "SSOBrowserTimeout", "SSOBrowserTimeoutPrecedence", "SSOLocalPort",
            "SSOLogSensitiveInfoForDebug", "SSOMaxConsecutiveAuthTries", "SSOReauthUnsafeApiCalls",
            "SSOTestingAllowNonSSL", "SSOTestingUseDevHeaders" };
        for (int i = 0; i < keys.length; i++)
        {
            definedSettings.put(keys[i], true);
            Variant v = requestMap.getProperty(keys[i]);
            if (null == v)
            {
                continue;
            }
            int value;
            try
            {
                value = v.getInt();
            }
            catch (Exception e)
            {
                value = -1;
            }
            boolean flag = (1 == value);
            if (value < 0 || (1 != i && 3 != i && 5 != i && value > 1))
            {
                LogUtilities.logWarning("Invalid value " + v.getString() + " for " + keys[i] + "; ignored.", logger);
                continue;
            }
            switch (i)
            {
                case 0: sso.m_authFlow = SSOSAMLSettings.SSO_SAML_AUTH_FLOW.values()[value]; break;
                case 1: sso.m_ssoBrowserTimeout = value * 1000; break;
                case 2: sso.m_ssoBrowserTimeoutPrecedence = flag; break;
                case 3: sso.m_ssoLocalPort = value; break;
                case 4: sso.m_ssoLogSensitiveInfoForDebug = flag; break;
                case 5: sso.m_ssoMaxConsecutiveAuthTries = value; break;
                case 6: sso.m_ssoReauthUnsafeApiCalls = flag; break;
                case 7: sso.m_ssoTestingAllowNonSSL = flag; break;
                default: sso.m_ssoTestingUseDevHeaders = flag; break;
            }
        }
    }

    /**
     * Reads an optional setting that must be a positive long.
     *
     * @return the value, or the default if the setting is absent or invalid (then a warning is posted).
     */
    public static long readOptionalPositiveLongSetting(
        ConnSettingRequestMap requestMap,
        String name,
        long defaultValue,
        ILogger logger,
        IWarningListener warningListener)
    {
        LogUtilities.logFunctionEntrance(logger, name, defaultValue);
        Variant v = requestMap.getProperty(name);
        if (null != v)
        {
            try
            {
                long value = v.getLong();
                if (0 < value)
                {
                    return value;
                }
            }
            catch (Exception e)
            {
                // Invalid: reported below.
            }
            postInvalidValue(warningListener, v.getString(), name, String.valueOf(defaultValue));
        }
        return defaultValue;
    }

    /**
     * Reads an optional setting that must be a positive integer.
     *
     * @return the value, or the default if the setting is absent or invalid (then a warning is posted).
     */
    public static int readOptionalPositiveIntegerSetting(
        ConnSettingRequestMap requestMap,
        String name,
        int defaultValue,
        ILogger logger,
        IWarningListener warningListener)
    {
        long value = readOptionalPositiveLongSetting(requestMap, name, defaultValue, logger, warningListener);
        if (value > Integer.MAX_VALUE)
        {
            postInvalidValue(warningListener, String.valueOf(value), name, String.valueOf(defaultValue));
            return defaultValue;
        }
        return (int) value;
    }

    /**
     * Reads the settings of downloadable (cloud fetch) results: EnableQueryResultDownload,
     * SslRequiredForQueryResultDownload, ConsiderAllResultFileDownloadErrorsRetriable (0/1), MaxBytesPerFile,
     * MaxDownloadThreads, ResultFileDownloadTimeout (seconds), MaxConsecutiveResultFileDownloadRetries,
     * DownloadRetryWaitTime (milliseconds), ResultFileLinkExpiryBuffer and
     * RetriableHttpCodesForDownloadableResult (e.g. "500-503"). Whether a download that needs SSL may run is
     * decided per statement (HS2Client), as a pooled connection's reset restores the platform's flags.
     *
     * @param requestMap the connection settings.
     * @param download receives the settings; its flags hold the platform defaults.
     * @param definedSettings receives the keys read, so they are not sent to the server.
     * @param serverSSLSettings the SSL settings of the server connection (not needed here).
     * @param logger the connection logger.
     * @param warningListener receives warnings for invalid values, may be null.
     */
    public static void readDownloadableResultSettings(
        ConnSettingRequestMap requestMap,
        DownloadableResultSettings download,
        Map<String, Boolean> definedSettings,
        SSLSettings serverSSLSettings,
        ILogger logger,
        IWarningListener warningListener)
    {
        LogUtilities.logFunctionEntrance(logger);
        String[] keys = { "EnableQueryResultDownload", "SslRequiredForQueryResultDownload",
            "ConsiderAllResultFileDownloadErrorsRetriable", "MaxBytesPerFile", "MaxDownloadThreads",
            "ResultFileDownloadTimeout", "MaxConsecutiveResultFileDownloadRetries", "DownloadRetryWaitTime",
            "ResultFileLinkExpiryBuffer", "RetriableHttpCodesForDownloadableResult" };
        for (String key : keys)
        {
            definedSettings.put(key, true);
        }
        download.m_isEnableQueryResultDownload =
            readBoolean(requestMap, keys[0], download.m_isEnableQueryResultDownload, warningListener);
        download.m_isSslRequiredForQueryResultDownload =
            readBoolean(requestMap, keys[1], download.m_isSslRequiredForQueryResultDownload, warningListener);
        download.m_isConsiderAllResultFileDownloadErrorsRetriable = readBoolean(
            requestMap, keys[2], download.m_isConsiderAllResultFileDownloadErrorsRetriable, warningListener);
        download.m_maxBytesPerFile = readOptionalPositiveIntegerSetting(
            requestMap, keys[3], DownloadableResultSettings.MAX_BYTES_PER_FILE_IS_NOT_SET, logger, warningListener);
        download.m_maxDownloadThreads = readOptionalPositiveIntegerSetting(
            requestMap, keys[4], DEFAULT_MAX_DOWNLOAD_THREADS, logger, warningListener);
        download.m_downloadTimeout = readNonNegativeInt(requestMap, keys[5], DEFAULT_DOWNLOAD_TIMEOUT, warningListener);
        download.m_maxConsecutiveResultFileDownloadRetries =
            readNonNegativeInt(requestMap, keys[6], DEFAULT_MAX_DOWNLOAD_RETRIES, warningListener);
        download.m_downloadRetryWaitTime = readNonNegativeInt(requestMap, keys[7], 0, warningListener);
        download.m_resultFileLinkExpiryBuffer = readNonNegativeInt(requestMap, keys[8], 0, warningListener);
        download.m_retriableHttpCodeForDownloadableResult = new WholeNumberIntervalList();
        Variant codes = requestMap.getProperty(keys[9]);
        if (null != codes && !download.m_retriableHttpCodeForDownloadableResult.InitializeIntervalList(codes.getString()))
        {
            postInvalidValue(warningListener, codes.getString(), keys[9], "the default");
        }
    }

    /**
     * Reads the telemetry settings: EnableTelemetry (0/1, off by default), TelemetryBatchSize (events sent in one
     * request) and TelemetryTimer (seconds after which queued events are sent even if fewer).
     *
     * @param requestMap the connection settings.
     * @param settings receives the settings.
     * @param definedSettings receives the keys read, so they are not sent to the server.
     * @param logger the connection logger.
     * @param warningListener receives warnings for invalid values, may be null.
     */
    public static void readTelemetrySettings(
        ConnSettingRequestMap requestMap,
        HiveJDBCSettings settings,
        Map<String, Boolean> definedSettings,
        ILogger logger,
        IWarningListener warningListener)
    {
        LogUtilities.logFunctionEntrance(logger);
        String[] keys = { "EnableTelemetry", "TelemetryBatchSize", "TelemetryTimer" };
        for (String key : keys)
        {
            definedSettings.put(key, true);
        }
        settings.m_enableTelemetry = readBoolean(requestMap, keys[0], false, warningListener);
        settings.m_telemetryBatchSize =
            readOptionalPositiveIntegerSetting(requestMap, keys[1], DEFAULT_TELEMETRY_BATCH_SIZE, logger, warningListener);
        settings.m_telemetryTimer =
            readOptionalPositiveIntegerSetting(requestMap, keys[2], DEFAULT_TELEMETRY_TIMER, logger, warningListener);
    }

    private static boolean readBoolean(
        ConnSettingRequestMap requestMap,
        String name,
        boolean defaultValue,
        IWarningListener warningListener)
    {
        Variant v = requestMap.getProperty(name);
        if (null == v)
        {
            return defaultValue;
        }
        String value = v.getString().trim();
        if ("1".equals(value) || "0".equals(value))
        {
            return "1".equals(value);
        }
        postInvalidValue(warningListener, value, name, defaultValue ? "1" : "0");
        return defaultValue;
    }

    private static int readNonNegativeInt(
        ConnSettingRequestMap requestMap,
        String name,
        int defaultValue,
        IWarningListener warningListener)
    {
        Variant v = requestMap.getProperty(name);
        if (null == v)
        {
            return defaultValue;
        }
        try
        {
            int value = Integer.parseInt(v.getString().trim());
            if (0 <= value)
            {
                return value;
            }
        }
        catch (NumberFormatException e)
        {
            // Invalid: reported below.
        }
        postInvalidValue(warningListener, v.getString(), name, String.valueOf(defaultValue));
        return defaultValue;
    }

    private static void postInvalidValue(IWarningListener warningListener, String value, String name, String used)
    {
        if (null != warningListener)
        {
            warningListener.postWarning(new Warning(WarningCode.GENERAL_WARNING, 101,
                HiveJDBCMessageKey.CONN_INVALID_CONN_PROP_VAL_ERR.name(), new String[] { value, name, used }));
        }
    }
}
