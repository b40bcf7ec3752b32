package com.nortevik.client.sqlengine.utilities;

/**
 * The message keys of the SQL engine (component 7); the texts are in com/nortevik/client/sqlengine/messages.properties.
 */
public enum SQLEngineMessageKey
{
    INVALID_PARSE_TREE,
    FEATURE_NOT_IMPLEMENTED,
    SYNTAX_ERROR,
    TABLE_NOT_FOUND,
    COLUMN_NOT_FOUND,
    AMBIGUOUS_COLUMN
}
