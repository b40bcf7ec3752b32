package com.nortevik.client.hivecommon.telemetry;

/**
 * When a telemetry event happened and the user agent of the driver that reports it.
 */
class ClientContext {
    public long timestamp_millis;
    public String user_agent;
}
