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

    /**
     * @param sourceType the type converted from
     * @param targetType the type converted to
     */
    public static ErrorException conversionNotSupported(String sourceType, String targetType)
    {
        return create("07006", SQLEngineMessageKey.CONVERSION_NOT_SUPPORTED, sourceType, targetType);
    }

    /**
     * @return the error for a division, or a modulo, by zero
     */
    public static ErrorException divByZeroException()
    {
        return create("22012", SQLEngineMessageKey.DIVISION_BY_ZERO);
    }

    /**
     * @return the error for the result of an arithmetic operation that does not fit its type
     */
    public static ErrorException numArithOverflowException()
    {
        return create("22003", SQLEngineMessageKey.CONV_NUMERIC_OUT_OF_RANGE);
    }

    /**
     * @param function the name of the scalar function
     * @param argument the 1-based position of the argument
     */
    public static ErrorException invalidScalarFunctionDataException(String function, int argument)
    {
        return create("22023", SQLEngineMessageKey.INVALID_SCALAR_FN_ARGUMENT, function, String.valueOf(argument));
    }

    /**
     * @return the error for a subquery used as a value that returns more than one row
     */
    public static ErrorException invalidValueSubquery()
    {
        return create("21000", SQLEngineMessageKey.INVALID_VALUE_SUBQUERY);
    }

    /**
     * @param operation what was called where it is not valid
     */
    public static ErrorException invalidOperationException(String operation)
    {
        return create("HY000", SQLEngineMessageKey.INVALID_OPERATION, operation);
    }

    /**
     * @param cause an error raised where no checked exception can be thrown
     * @return an unchecked exception that carries the error as its cause
     */
    public static RuntimeException runtimeException(ErrorException cause)
    {
        return new RuntimeException(cause.getMessage(), cause);
    }

    private static ErrorException create(String sqlState, SQLEngineMessageKey key, String... params)
    {
        return new ErrorException(sqlState, SQLENGINE_COMPONENT_ID, key.name(), params);
    }
}
