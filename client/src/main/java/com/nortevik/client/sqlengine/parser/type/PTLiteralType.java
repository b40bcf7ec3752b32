package com.nortevik.client.sqlengine.parser.type;

/**
 * The kinds of literals of the parse tree.
 */
public enum PTLiteralType
{
    CHARSTR,
    UNSIGNED_INT,
    DECIMAL,
    APPROXNUM,
    DATE,
    TIME,
    TIMESTAMP,
    NULL,
    TRUE,
    FALSE,
    /** A JDBC interval keyword's unit, e.g. DAY for SQL_TSI_DAY. */
    INTERVAL
}
