package com.nortevik.client.utilities;

/**
 * The JDBC specification version an object implements.
 */
public enum JDBCVersion
{
    JDBC4,
    JDBC41,
    JDBC42
}
