package com.nortevik.client.sqlengine.parser.type;

/**
 * The kinds of list nodes of the parse tree.
 */
public enum PTListType
{
    /** Value expressions: arguments, an IN list, a VALUES row, a GROUP BY list. */
    VALUE_LIST,
    /** The value expressions on the left of a predicate. */
    ROW_VALUE_LIST,
    SELECT_LIST,
    SORT_LIST,
    /** The parts of a qualified name, e.g. schema, table, column. */
    IDENTIFIER_CHAIN,
    /** Column names, e.g. of an INSERT. */
    IDENTIFIER_LIST,
    /** The rows of VALUES. */
    ROW_LIST,
    SET_LIST
}
