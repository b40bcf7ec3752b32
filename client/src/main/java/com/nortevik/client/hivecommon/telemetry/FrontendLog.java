package com.nortevik.client.hivecommon.telemetry;

/**
 * One telemetry event as the telemetry endpoint takes it (serialized to JSON into TelemetryLogObject.protoLogs).
 */
class FrontendLog {
    public String frontend_log_event_id;
    public FrontendLogContext context;
    public FrontendLogEntry entry;
}
