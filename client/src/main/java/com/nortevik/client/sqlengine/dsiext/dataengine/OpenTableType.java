package com.nortevik.client.sqlengine.dsiext.dataengine;

/**
 * How {@link SqlDataEngine#openTable} opens a table.
 */
public enum OpenTableType
{
    /** The table is only read, e.g. for its column metadata. */
    READ_ONLY
}
