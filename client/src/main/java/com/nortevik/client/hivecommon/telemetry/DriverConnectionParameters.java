/*
 * Copies a snapshot of a connection's HiveJDBCSettings into public snake_case fields, the shape
 * that a telemetry event's driver_connection_params takes in JSON; no credential is copied.
 */
package com.nortevik.client.hivecommon.telemetry;

import com.nortevik.client.hivecommon.HiveJDBCSettings;

/**
 * The connection's parameters that telemetry reports (no credentials): where and how it connects and which
 * result features it asks for.
 */
class DriverConnectionParameters {
    public String host_info;
    public String http_path;
    public String mode;
    public String auth_mech;
    public boolean use_proxy;
    public boolean enable_arrow;
    public boolean enable_direct_results;
    public boolean enable_query_result_download;
    public boolean enable_query_result_lz4_compression;
    public int socket_timeout;

    DriverConnectionParameters(HiveJDBCSettings settings) {
        // Joins host and port with a colon, e.g. host db1 and port 443 give "db1:443".
        host_info = settings.m_host + ":" + settings.m_port;
        http_path = settings.m_httpPath;
        // String.valueOf turns a null setting into the text "null" instead of throwing.
        mode = String.valueOf(settings.m_transportMode);
        auth_mech = String.valueOf(settings.m_authMech);
        use_proxy = settings.m_proxySettings.m_useProxy;
        enable_arrow = settings.m_enableArrow;
        enable_direct_results = settings.m_enableDirectResults;
        enable_query_result_download = settings.m_downloadableResultSettings.m_isEnableQueryResultDownload;
        enable_query_result_lz4_compression = settings.m_isEnableQueryResultLZ4Compression;
        socket_timeout = settings.m_timeout;
    }
}
