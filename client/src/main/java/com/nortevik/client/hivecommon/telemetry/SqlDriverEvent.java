package com.nortevik.client.hivecommon.telemetry;

/**
 * The driver's log of one operation of a session: the opening of the session, a statement (with its execution
 * details and any volume operation) or an error, with the system configuration and the connection parameters.
 */
class SqlDriverEvent {
    public String session_id;
    public String sql_statement_id;
    public long operation_latency_ms;
    public SqlExecutionEvent sql_operation;
    public DriverVolumeOperation vol_operation;
    public DriverErrorInfo error_info;
    public DriverSystemConfiguration system_configuration;
    public DriverConnectionParameters driver_connection_params;
}
