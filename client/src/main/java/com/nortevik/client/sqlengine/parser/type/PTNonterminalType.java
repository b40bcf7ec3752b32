package com.nortevik.client.sqlengine.parser.type;

/**
 * The grammar rules of the SQL engine's parser, one per kind of non-terminal parse tree node.
 */
public enum PTNonterminalType
{
    // Statements.
    SELECT,
    INSERT,
    UPDATE,
    DELETE,
    PROCEDURE_CALL,

    // Clauses and their parts.
    WHERE_CLAUSE,
    HAVING_CLAUSE,
    DERIVED_COLUMN,
    ALL_COLUMNS,
    SORT_SPECIFICATION,
    SET_CLAUSE,
    SUBQUERY,

    // Table references.
    TABLE_REFERENCE,
    INNER_JOIN,
    LEFT_OUTER_JOIN,
    RIGHT_OUTER_JOIN,
    FULL_OUTER_JOIN,
    CROSS_JOIN,

    // Search conditions.
    OR,
    AND,
    NOT,
    EQUAL,
    NOT_EQUAL,
    LESS_THAN,
    GREATER_THAN,
    LESS_THAN_OR_EQUAL,
    GREATER_THAN_OR_EQUAL,
    NULL_PREDICATE,
    LIKE,
    IN,
    QUANTIFIED_COMPARISON_PREDICATE,

    // Value expressions.
    ADD,
    SUBTRACT,
    MULTIPLY,
    DIVIDE,
    NEGATE,
    COLUMN_REFERENCE,
    FUNCTION,
    FN_ESCAPE,
    COUNT_STAR,
    SET_FUNCTION
}
