package com.nortevik.client.hivecommon.telemetry;

/**
 * The entry of a telemetry event: the driver's log of one operation.
 */
class FrontendLogEntry {
    public SqlDriverEvent sql_driver_log;
}
