package com.nortevik.client.sqlengine.exceptions;

import com.nortevik.client.sqlengine.utilities.SQLEngineMessageKey;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Builds the errors of the SQL engine (component 7) with their SQLSTATEs.
 */
public final class SQLEngineExceptionFactory
{
    /**
     * The component id of the SQL engine's messages.
     */
    public static final int SQLENGINE_COMPONENT_ID = 7;

    private SQLEngineExceptionFactory()
    {
    }

    /**
     * @return the error for a parse tree that a builder cannot read
     */
    public static ErrorException invalidParseTreeException()
    {
        return create("HY000", SQLEngineMessageKey.INVALID_PARSE_TREE);
    }

    /**
     * @param feature what is not implemented
     */
    public static ErrorException featureNotImplementedException(String feature)
    {
        return create("HYC00", SQLEngineMessageKey.FEATURE_NOT_IMPLEMENTED, feature);
    }

    /**
     * @param position the 1-based position in the SQL text
     * @param near the text at the position
     */
    public static ErrorException syntaxErrorException(int position, String near)
    {
        return create("42000", SQLEngineMessageKey.SYNTAX_ERROR, String.valueOf(position), near);
    }

    /**
     * @param table the name of the table as written
     */
    public static ErrorException tableNotFoundException(String table)
    {
        return create("42S02", SQLEngineMessageKey.TABLE_NOT_FOUND, table);
    }

    /**
     * @param column the name of the column as written
     */
    public static ErrorException columnNotFoundException(String column)
    {
        return create("42S22", SQLEngineMessageKey.COLUMN_NOT_FOUND, column);
    }

    /**
     * @param column the name of the column as written
     */
    public static ErrorException ambiguousColumnException(String column)
    {
        return create("42000", SQLEngineMessageKey.AMBIGUOUS_COLUMN, column);
    }

    private static ErrorException create(String sqlState, SQLEngineMessageKey key, String... params)
    {
        return new ErrorException(sqlState, SQLENGINE_COMPONENT_ID, key.name(), params);
    }
}
