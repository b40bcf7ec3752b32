package com.nortevik.client.hivecommon.telemetry;

/**
 * Telemetry details of one operation, filled in while it runs (HiveOperationContext.m_telemetryContext): the
 * format of its results and how often its requests were retried, and for a Unity Catalog volume staging
 * operation its type and the volume path. TelemetryTask reports them with the statement.
 */
public class TelemetryExecContext {

    /** The server's row set type of the results (e.g. ARROW_BASED_SET), or null. */
    public String m_rowSetType;

    /** How often the operation's requests were retried. */
    public int m_retriedCounter;

    /** The staging operation (PUT, GET or REMOVE), or null. */
    public String m_volume_operation_type;

    /** The volume path of the staging operation, or null. */
    public String m_volume_path;
}
