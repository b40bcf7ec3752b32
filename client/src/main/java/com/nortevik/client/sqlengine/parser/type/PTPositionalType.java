package com.nortevik.client.sqlengine.parser.type;

/**
 * The places of the children of a non-terminal parse tree node.
 */
public enum PTPositionalType
{
    SEARCH_COND,
    IS_OR_IS_NOT,
    ROW_VALUE_CONSTRUCTOR,
    BINARY_LEFT,
    BINARY_RIGHT,
    ESCAPE_CHAR,
    PREDICATE_VALUE,
    SINGLE_CHILD,
    SUBQUERY,
    QUANTIFIER,
    COMPARISON_OP,
    SET_QUANTIFIER,
    SELECT_LIST,
    FROM,
    WHERE,
    GROUP_BY,
    HAVING,
    ORDER_BY,
    NAME,
    CORRELATION_NAME,
    ARGUMENTS,
    SORT_KEY,
    ORDERING,
    COLUMN_LIST,
    SOURCE,
    SET_LIST,
    RETURN_VALUE
}
