package com.nortevik.client.jdbc.common;

/**
 * Test switches that can be given in the connection settings (HiveJDBCSettings.m_commonTestProperty).
 */
public enum CommonTestProperty {
    /** Limit the number of result file links the driver keeps, to test the download list handling. */
    EnableTestResultFileListLimit
}
