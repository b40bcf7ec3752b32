package com.nortevik.client.dsi.dataengine.utilities;

/**
 * The row order a metadata result set must have: none, or the order the JDBC 4.1 / 4.2 specification
 * defines for the metadata call.
 */
public enum OrderType
{
    NONE,
    JDBC_41,
    JDBC_42
}
