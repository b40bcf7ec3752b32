package com.nortevik.client.hivecommon.telemetry;

/**
 * Telemetry details of one operation, filled in while it runs (HiveOperationContext.m_telemetryContext): for a
 * Unity Catalog volume staging operation, its type and the volume path. The telemetry issue joins it to
 * TelemetryTask, which reports these details.
 */
public class TelemetryExecContext {

    /** The staging operation (PUT, GET or REMOVE), or null. */
    public String m_volume_operation_type;

    /** The volume path of the staging operation, or null. */
    public String m_volume_path;
}
