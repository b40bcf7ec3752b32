/*
 * Parses one SQL statement in two passes: the whole text is first split into a list of tokens that
 * always ends with an END token, then recursive-descent methods read that list through the shared
 * cursor m_next, one method for each grammar level, each building and returning its part of the
 * parse tree. Precedence comes from the nesting of the calls: OR above AND above NOT above
 * predicates, and + and - above * and / above unary signs. Parameter markers are numbered in the
 * order they are read, through m_parameterCount. Two places read ahead and then back up, and they
 * restore the cursor (and, in booleanFactor, the parameter count) before reading again. Every
 * syntax error reports the 1-based character position and text of the token where reading stopped.
 */
package com.nortevik.client.sqlengine.parser;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.parsetree.IPTNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTDynamicParameterNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTEmptyNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTFlagNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTIdentifierNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTListNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTLiteralNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.sqlengine.parser.type.PTFlagType;
import com.nortevik.client.sqlengine.parser.type.PTListType;
import com.nortevik.client.sqlengine.parser.type.PTLiteralType;
import com.nortevik.client.sqlengine.parser.type.PTNonterminalType;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The SQL engine's parser: reads one statement of JDBC SQL into a parse tree. It takes SQL-92 queries (select
 * list, FROM with joins, WHERE, GROUP BY, HAVING, ORDER BY; comparisons, AND, OR, NOT, IS [NOT] NULL,
 * [NOT] LIKE, [NOT] IN and quantified comparisons with subqueries; arithmetic, function calls, aggregates),
 * INSERT, UPDATE and DELETE, the JDBC escapes {fn ...}, {d ...}, {t ...}, {ts ...}, {oj ...}, {escape ...},
 * {call ...} and {? = call ...}, and ? parameters. Anything else is a syntax error.
 */
public final class SqlParser
{
    /**
     * The words that are not taken as names or aliases unless quoted.
     */
    private static final Set<String> s_reservedWords = new HashSet<String>(Arrays.asList(
        "ALL", "AND", "ANY", "AS", "ASC", "BETWEEN", "BY", "CASE", "CROSS", "DEFAULT", "DELETE", "DESC", "DISTINCT",
        "ELSE", "END", "ESCAPE", "EXCEPT", "EXISTS", "FALSE", "FROM", "FULL", "GROUP", "HAVING", "IN", "INNER",
        "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "LEFT", "LIKE", "LIMIT", "NOT", "NULL", "ON", "OR", "ORDER",
        "OUTER", "RIGHT", "SELECT", "SET", "SOME", "THEN", "TRUE", "UNION", "UPDATE", "VALUES", "WHEN", "WHERE"));

    /**
     * The aggregate functions.
     */
    private static final Set<String> s_setFunctions =
        new HashSet<String>(Arrays.asList("AVG", "COUNT", "MAX", "MIN", "SUM"));

    /**
     * The JDBC interval keywords, the first argument of the TIMESTAMPADD and TIMESTAMPDIFF escapes.
     */
    private static final Set<String> s_intervals = new HashSet<String>(Arrays.asList("SQL_TSI_FRAC_SECOND",
        "SQL_TSI_SECOND", "SQL_TSI_MINUTE", "SQL_TSI_HOUR", "SQL_TSI_DAY", "SQL_TSI_WEEK", "SQL_TSI_MONTH",
        "SQL_TSI_QUARTER", "SQL_TSI_YEAR"));

    /**
     * IDENTIFIER covers every unquoted word, keywords included; keywords are told apart only at
     * parse time, by comparing text, so a quoted word is never a keyword.
     */
    private enum TokenKind
    {
        IDENTIFIER,
        QUOTED_IDENTIFIER,
        STRING,
        NUMBER,
        SYMBOL,
        END
    }

    /**
     * One lexical unit, immutable once built.
     */
    private static final class Token
    {
        final TokenKind m_kind;

        /**
         * For quoted tokens the text has no surrounding quotes, and each doubled quote is kept as
         * one; for numbers and symbols it is the source text as written.
         */
        final String m_text;

        /**
         * The 0-based offset of the token's first character in the SQL text (the opening quote for
         * a quoted token, the text's length for END).
         */
        final int m_position;

        Token(TokenKind kind, String text, int position)
        {
            m_kind = kind;
            m_text = text;
            m_position = position;
        }
    }

    /**
     * Built once in the constructor and never changed; its last element is always the END token.
     */
    private final List<Token> m_tokens;

    /**
     * The index of the current token.
     */
    private int m_next = 0;

    /**
     * The number of parameter markers read so far.
     */
    private int m_parameterCount = 0;

    /**
     * Tokenizing first means lexical errors, such as an unclosed quote or comment, are thrown
     * before any grammar rule runs.
     */
    private SqlParser(String sql) throws ErrorException
    {
        m_tokens = tokenize(sql);
    }

    /**
     * Parses one statement, optionally ended by a semicolon.
     *
     * @param sql the SQL text
     * @return the statement's parse tree
     * @throws ErrorException a syntax error at the first token that does not fit
     */
    public static IPTNode parse(String sql) throws ErrorException
    {
        SqlParser parser = new SqlParser(sql);
        IPTNode statement = parser.statement();
        // The semicolon is optional; accepting it here, rather than in statement(), lets every
        // statement kind end with it.
        parser.acceptSymbol(";");
        // Anything left after the statement fails here, e.g. a second statement after the
        // semicolon fails at its first word.
        if (TokenKind.END != parser.current().m_kind)
        {
            throw parser.error();
        }
        return statement;
    }

    // ---------------------------------------------------------------- statements

    private IPTNode statement() throws ErrorException
    {
        // A leading brace can only open the JDBC call escape {call p(...)} or {? = call p(...)}.
        if (acceptSymbol("{"))
        {
            IPTNode returnValue = null;
            if (acceptSymbol("?"))
            {
                // Pre-increment numbers the first marker 1; in {? = call p(?)} the return value is
                // parameter 1 and the argument marker becomes 2, since the return value marker is
                // read first.
                returnValue = new PTDynamicParameterNode(++m_parameterCount);
                expectSymbol("=");
            }
            expectKeyword("CALL");
            PTNonterminalNode call = new PTNonterminalNode(PTNonterminalType.PROCEDURE_CALL)
                .addChild(PTPositionalType.NAME, identifierChain());
            // A call without parentheses, e.g. {call p}, gets an empty argument list so ARGUMENTS
            // is always present.
            call.addChild(PTPositionalType.ARGUMENTS,
                isSymbol("(") ? arguments() : new PTListNode(PTListType.VALUE_LIST));
            if (null != returnValue)
            {
                // RETURN_VALUE is added only for the {? = call ...} form.
                call.addChild(PTPositionalType.RETURN_VALUE, returnValue);
            }
            expectSymbol("}");
            return call;
        }
        // Only checked, not consumed, because querySpecification expects SELECT itself.
        if (isKeyword("SELECT"))
        {
            return querySpecification();
        }
        if (acceptKeyword("INSERT"))
        {
            expectKeyword("INTO");
            // The INSERT target goes through identifierChain rather than tableName, so it takes no
            // correlation name.
            PTNonterminalNode insert = new PTNonterminalNode(PTNonterminalType.INSERT).addChild(
                PTPositionalType.SINGLE_CHILD,
                new PTNonterminalNode(PTNonterminalType.TABLE_REFERENCE)
                    .addChild(PTPositionalType.NAME, identifierChain()));
            // The column list is optional; when present it needs at least one plain identifier,
            // not a qualified name.
            if (acceptSymbol("("))
            {
                PTListNode columns = new PTListNode(PTListType.IDENTIFIER_LIST);
                do
                {
                    columns.addChild(identifier());
                }
                while (acceptSymbol(","));
                expectSymbol(")");
                insert.addChild(PTPositionalType.COLUMN_LIST, columns);
            }
            // Each VALUES row is a parenthesized list read by arguments(), so several rows are
            // separated by commas: VALUES (1, 2), (3, 4) gives a ROW_LIST of two VALUE_LISTs.
            if (acceptKeyword("VALUES"))
            {
                PTListNode rows = new PTListNode(PTListType.ROW_LIST);
                do
                {
                    rows.addChild(arguments());
                }
                while (acceptSymbol(","));
                return insert.addChild(PTPositionalType.SOURCE, rows);
            }
            // Without VALUES the rows come from a query, e.g. INSERT INTO t SELECT a FROM s.
            return insert.addChild(PTPositionalType.SOURCE, querySpecification());
        }
        if (acceptKeyword("UPDATE"))
        {
            // UPDATE reads its table with tableName, so unlike INSERT it takes a correlation name.
            PTNonterminalNode update = new PTNonterminalNode(PTNonterminalType.UPDATE)
                .addChild(PTPositionalType.SINGLE_CHILD, tableName());
            expectKeyword("SET");
            PTListNode setList = new PTListNode(PTListType.SET_LIST);
            do
            {
                // Each SET target is one identifier, not a qualified name; its value is any value
                // expression.
                PTNonterminalNode set = new PTNonterminalNode(PTNonterminalType.SET_CLAUSE)
                    .addChild(PTPositionalType.NAME, identifier());
                expectSymbol("=");
                setList.addChild(set.addChild(PTPositionalType.SINGLE_CHILD, valueExpression()));
            }
            while (acceptSymbol(","));
            update.addChild(PTPositionalType.SET_LIST, setList);
            return whereClause(update);
        }
        if (acceptKeyword("DELETE"))
        {
            expectKeyword("FROM");
            return whereClause(
                new PTNonterminalNode(PTNonterminalType.DELETE).addChild(PTPositionalType.SINGLE_CHILD, tableName()));
        }
        // Every other first token fails here, including END for an empty or comment-only text.
        throw error();
    }

    private PTNonterminalNode querySpecification() throws ErrorException
    {
        expectKeyword("SELECT");
        PTNonterminalNode query = new PTNonterminalNode(PTNonterminalType.SELECT);
        // DISTINCT becomes a flag; ALL is consumed and leaves no trace, giving the same tree as no
        // quantifier.
        if (acceptKeyword("DISTINCT"))
        {
            query.addChild(PTPositionalType.SET_QUANTIFIER, new PTFlagNode(PTFlagType.DISTINCT));
        }
        else
        {
            acceptKeyword("ALL");
        }
        PTListNode selectList = new PTListNode(PTListType.SELECT_LIST);
        do
        {
            selectList.addChild(selectItem());
        }
        while (acceptSymbol(","));
        query.addChild(PTPositionalType.SELECT_LIST, selectList);

        // FROM is required, so a query without a table fails at the token after the select list.
        expectKeyword("FROM");
        IPTNode from = tableReference();
        // Comma-separated tables fold to the left: FROM a, b, c becomes CROSS_JOIN(CROSS_JOIN(a,
        // b), c).
        while (acceptSymbol(","))
        {
            from = new PTNonterminalNode(PTNonterminalType.CROSS_JOIN).addChild(PTPositionalType.BINARY_LEFT, from)
                .addChild(PTPositionalType.BINARY_RIGHT, tableReference());
        }
        query.addChild(PTPositionalType.FROM, from);
        // whereClause adds the WHERE child to this same node; its return value is not needed here.
        whereClause(query);
        if (acceptKeyword("GROUP"))
        {
            expectKeyword("BY");
            // GROUP BY takes one or more value expressions, not only column names.
            query.addChild(PTPositionalType.GROUP_BY, valueList(new PTListNode(PTListType.VALUE_LIST)));
        }
        if (acceptKeyword("HAVING"))
        {
            // HAVING holds a full search condition, wrapped like WHERE in a clause node.
            query.addChild(PTPositionalType.HAVING, new PTNonterminalNode(PTNonterminalType.HAVING_CLAUSE)
                .addChild(PTPositionalType.SEARCH_COND, searchCondition()));
        }
        if (acceptKeyword("ORDER"))
        {
            expectKeyword("BY");
            PTListNode orderBy = new PTListNode(PTListType.SORT_LIST);
            do
            {
                // The sort key is any value expression; with neither ASC nor DESC after it, no
                // ORDERING child is added.
                PTNonterminalNode sort = new PTNonterminalNode(PTNonterminalType.SORT_SPECIFICATION)
                    .addChild(PTPositionalType.SORT_KEY, valueExpression());
                if (acceptKeyword("DESC"))
                {
                    sort.addChild(PTPositionalType.ORDERING, new PTFlagNode(PTFlagType.DESC));
                }
                else if (acceptKeyword("ASC"))
                {
                    sort.addChild(PTPositionalType.ORDERING, new PTFlagNode(PTFlagType.ASC));
                }
                orderBy.addChild(sort);
            }
            while (acceptSymbol(","));
            // querySpecification also reads subqueries and INSERT sources, so those accept ORDER
            // BY as well.
            query.addChild(PTPositionalType.ORDER_BY, orderBy);
        }
        return query;
    }

    /**
     * Adds the WHERE child only when the keyword is present and returns the same node so callers
     * can chain it.
     */
    private PTNonterminalNode whereClause(PTNonterminalNode statement) throws ErrorException
    {
        if (acceptKeyword("WHERE"))
        {
            statement.addChild(PTPositionalType.WHERE, new PTNonterminalNode(PTNonterminalType.WHERE_CLAUSE)
                .addChild(PTPositionalType.SEARCH_COND, searchCondition()));
        }
        return statement;
    }

    /**
     * select item: * | name.* | value [[AS] alias]
     */
    private IPTNode selectItem() throws ErrorException
    {
        // A bare * stands alone; it is not combined with other select items here.
        if (acceptSymbol("*"))
        {
            return new PTNonterminalNode(PTNonterminalType.ALL_COLUMNS);
        }
        // The qualified-star check below reads ahead, so the position is kept to back up to.
        int mark = m_next;
        if (TokenKind.IDENTIFIER == current().m_kind || TokenKind.QUOTED_IDENTIFIER == current().m_kind)
        {
            PTListNode qualifier = new PTListNode(PTListType.IDENTIFIER_CHAIN);
            // Consumes name-dot pairs as long as they continue: for s.t.* the qualifier becomes
            // [s, t]. Reserved unquoted words end the loop.
            while (isName() && ".".equals(peek(1).m_text))
            {
                qualifier.addChild(identifier());
                // Steps over the dot that peek(1) just matched.
                m_next++;
                if (acceptSymbol("*"))
                {
                    return new PTNonterminalNode(PTNonterminalType.ALL_COLUMNS)
                        .addChild(PTPositionalType.NAME, qualifier);
                }
            }
            // No star followed the dots, e.g. t.a + 1, so the cursor goes back to t and the item
            // is read again as a value expression.
            m_next = mark;
        }
        PTNonterminalNode item = new PTNonterminalNode(PTNonterminalType.DERIVED_COLUMN)
            .addChild(PTPositionalType.SINGLE_CHILD, valueExpression());
        // SELECT a b FROM t gives b as an alias; FROM is reserved, so it is never taken as one.
        IPTNode alias = correlationName();
        return (null == alias) ? item : item.addChild(PTPositionalType.CORRELATION_NAME, alias);
    }

    // ---------------------------------------------------------------- table references

    private IPTNode tableReference() throws ErrorException
    {
        // Joins fold to the left: a JOIN b ON x LEFT JOIN c ON y becomes
        // LEFT_OUTER_JOIN(INNER_JOIN(a, b), c).
        IPTNode table = tablePrimary();
        while (true)
        {
            PTNonterminalType join;
            // CROSS JOIN takes no ON condition and the loop continues with the next join keyword.
            if (acceptKeyword("CROSS"))
            {
                expectKeyword("JOIN");
                table = new PTNonterminalNode(PTNonterminalType.CROSS_JOIN)
                    .addChild(PTPositionalType.BINARY_LEFT, table)
                    .addChild(PTPositionalType.BINARY_RIGHT, tablePrimary());
                continue;
            }
            if (acceptKeyword("LEFT"))
            {
                join = PTNonterminalType.LEFT_OUTER_JOIN;
            }
            else if (acceptKeyword("RIGHT"))
            {
                join = PTNonterminalType.RIGHT_OUTER_JOIN;
            }
            else if (acceptKeyword("FULL"))
            {
                join = PTNonterminalType.FULL_OUTER_JOIN;
            }
            else if (acceptKeyword("INNER") || isKeyword("JOIN"))
            {
                join = PTNonterminalType.INNER_JOIN;
            }
            else
            {
                // No join keyword follows, so the table reference is complete.
                return table;
            }
            // OUTER is optional only after LEFT, RIGHT or FULL; INNER OUTER JOIN fails at OUTER.
            if (PTNonterminalType.INNER_JOIN != join)
            {
                acceptKeyword("OUTER");
            }
            expectKeyword("JOIN");
            // The right side is a single primary, so a join nested on the right needs parentheses
            // or {oj ...}.
            PTNonterminalNode node = new PTNonterminalNode(join).addChild(PTPositionalType.BINARY_LEFT, table)
                .addChild(PTPositionalType.BINARY_RIGHT, tablePrimary());
            // Every join other than CROSS JOIN requires an ON condition.
            expectKeyword("ON");
            table = node.addChild(PTPositionalType.SEARCH_COND, searchCondition());
        }
    }

    private IPTNode tablePrimary() throws ErrorException
    {
        // The {oj ...} escape: both tokens are checked before either is consumed, then skipped
        // together; its body is a full table reference.
        if (isSymbol("{") && isKeyword(peek(1), "OJ"))
        {
            m_next += 2;
            IPTNode join = tableReference();
            expectSymbol("}");
            return join;
        }
        // Parentheses here hold a table reference, e.g. (a JOIN b ON x), not a query.
        if (acceptSymbol("("))
        {
            IPTNode join = tableReference();
            expectSymbol(")");
            return join;
        }
        return tableName();
    }

    /**
     * table name [[AS] correlation name]
     */
    private PTNonterminalNode tableName() throws ErrorException
    {
        PTNonterminalNode table = new PTNonterminalNode(PTNonterminalType.TABLE_REFERENCE)
            .addChild(PTPositionalType.NAME, identifierChain());
        IPTNode correlationName = correlationName();
        return (null == correlationName)
            ? table : table.addChild(PTPositionalType.CORRELATION_NAME, correlationName);
    }

    /**
     * @return the name after AS, or a name that is not a reserved word; null if none
     */
    private IPTNode correlationName() throws ErrorException
    {
        // After AS a name is required, so AS followed by a reserved word fails; without AS only a
        // non-reserved word is taken, which is why WHERE, ON or JOIN end the table reference.
        return (acceptKeyword("AS") || isName()) ? identifier() : null;
    }

    // ---------------------------------------------------------------- search conditions

    private IPTNode searchCondition() throws ErrorException
    {
        // OR has the lowest precedence and folds left: a OR b OR c becomes OR(OR(a, b), c).
        IPTNode left = booleanTerm();
        while (acceptKeyword("OR"))
        {
            left = binary(PTNonterminalType.OR, left, booleanTerm());
        }
        return left;
    }

    private IPTNode booleanTerm() throws ErrorException
    {
        // AND binds tighter than OR: a OR b AND c becomes OR(a, AND(b, c)).
        IPTNode left = booleanFactor();
        while (acceptKeyword("AND"))
        {
            left = binary(PTNonterminalType.AND, left, booleanFactor());
        }
        return left;
    }

    private IPTNode booleanFactor() throws ErrorException
    {
        if (acceptKeyword("NOT"))
        {
            // NOT applies to the next factor, recursively, so NOT NOT x nests two NOT nodes.
            return new PTNonterminalNode(PTNonterminalType.NOT).addChild(PTPositionalType.SINGLE_CHILD, booleanFactor());
        }
        if (isSymbol("("))
        {
            // A parenthesis opens either a value, e.g. (a + 1) > 2, or a search condition, e.g. (a = 1 OR b = 2).
            int mark = m_next;
            // A failed attempt may already have numbered ? markers; for (? = a OR b = 1),
            // predicate numbers ? as 1 and then fails at =, and restoring the count lets the
            // second reading number it 1 again.
            int parameterCount = m_parameterCount;
            try
            {
                return predicate();
            }
            catch (ErrorException e)
            {
                // Backs up to the opening parenthesis; the first error is dropped, and if the
                // condition reading fails too, its error is the one thrown.
                m_next = mark;
                m_parameterCount = parameterCount;
            }
            expectSymbol("(");
            IPTNode condition = searchCondition();
            expectSymbol(")");
            return condition;
        }
        return predicate();
    }

    private IPTNode predicate() throws ErrorException
    {
        // Every predicate starts with a value expression; a condition in parentheses reaches here
        // only when the whole parenthesis is a value.
        IPTNode left = valueExpression();
        PTNonterminalType comparison = comparisonOperator();
        if (null != comparison)
        {
            // ANY and SOME give the same flag; with no quantifier the right side is a plain value.
            PTFlagType quantifier = acceptKeyword("ALL") ? PTFlagType.ALL
                : ((acceptKeyword("ANY") || acceptKeyword("SOME")) ? PTFlagType.ANY : null);
            if (null == quantifier)
            {
                return binary(comparison, left, valueExpression());
            }
            // A quantified comparison needs a parenthesized query, e.g. a > ALL (SELECT b FROM t).
            expectSymbol("(");
            IPTNode subquery = subquery();
            expectSymbol(")");
            // The left value goes into a one-element row list, and the operator becomes a
            // childless node of the comparison type.
            return new PTNonterminalNode(PTNonterminalType.QUANTIFIED_COMPARISON_PREDICATE)
                .addChild(PTPositionalType.ROW_VALUE_CONSTRUCTOR, rowValue(left))
                .addChild(PTPositionalType.SUBQUERY, subquery)
                .addChild(PTPositionalType.QUANTIFIER, new PTFlagNode(quantifier))
                .addChild(PTPositionalType.COMPARISON_OP, new PTNonterminalNode(comparison));
        }
        // Only NULL may follow IS [NOT].
        if (acceptKeyword("IS"))
        {
            PTFlagType isOrNot = acceptKeyword("NOT") ? PTFlagType.NOT : PTFlagType.IS;
            expectKeyword("NULL");
            return new PTNonterminalNode(PTNonterminalType.NULL_PREDICATE)
                .addChild(PTPositionalType.IS_OR_IS_NOT, new PTFlagNode(isOrNot))
                .addChild(PTPositionalType.ROW_VALUE_CONSTRUCTOR, rowValue(left));
        }
        // NOT is read before knowing whether LIKE or IN follows; the flag is IS when no NOT was
        // present.
        PTFlagNode isOrNot = new PTFlagNode(acceptKeyword("NOT") ? PTFlagType.NOT : PTFlagType.IS);
        if (acceptKeyword("LIKE"))
        {
            PTNonterminalNode like = binary(PTNonterminalType.LIKE, left, valueExpression());
            // The empty node keeps an ESCAPE_CHAR child present even when no escape is given.
            IPTNode escape = PTEmptyNode.INSTANCE;
            if (acceptKeyword("ESCAPE"))
            {
                escape = valueExpression();
            }
            else if (isSymbol("{") && isKeyword(peek(1), "ESCAPE"))
            {
                m_next += 2;
                escape = valueExpression();
                expectSymbol("}");
            }
            return like.addChild(PTPositionalType.ESCAPE_CHAR, escape).addChild(PTPositionalType.IS_OR_IS_NOT, isOrNot);
        }
        if (acceptKeyword("IN"))
        {
            expectSymbol("(");
            // The first token inside the parentheses chooses: SELECT gives a subquery, anything
            // else a value list of at least one value.
            IPTNode values = isKeyword("SELECT") ? subquery() : valueList(new PTListNode(PTListType.VALUE_LIST));
            expectSymbol(")");
            return new PTNonterminalNode(PTNonterminalType.IN)
                .addChild(PTPositionalType.ROW_VALUE_CONSTRUCTOR, rowValue(left))
                .addChild(PTPositionalType.PREDICATE_VALUE, values)
                .addChild(PTPositionalType.IS_OR_IS_NOT, isOrNot);
        }
        // A value with no comparison, IS, LIKE or IN after it fails at the token following it,
        // e.g. WHERE a alone.
        throw error();
    }

    private PTNonterminalType comparisonOperator()
    {
        // The tokenizer already makes <=, >=, <> and != single tokens, and acceptSymbol compares
        // whole tokens, so < never matches the start of <=; != maps to NOT_EQUAL like <>.
        String[] operators = { "=", "<>", "!=", "<", ">", "<=", ">=" };
        PTNonterminalType[] types = { PTNonterminalType.EQUAL, PTNonterminalType.NOT_EQUAL,
            PTNonterminalType.NOT_EQUAL, PTNonterminalType.LESS_THAN, PTNonterminalType.GREATER_THAN,
            PTNonterminalType.LESS_THAN_OR_EQUAL, PTNonterminalType.GREATER_THAN_OR_EQUAL };
        for (int i = 0; i < operators.length; i++)
        {
            if (acceptSymbol(operators[i]))
            {
                return types[i];
            }
        }
        // Nothing is consumed when no operator matches.
        return null;
    }

    private IPTNode subquery() throws ErrorException
    {
        // A subquery is a single query specification wrapped in a SUBQUERY node.
        return new PTNonterminalNode(PTNonterminalType.SUBQUERY)
            .addChild(PTPositionalType.SINGLE_CHILD, querySpecification());
    }

    /**
     * Predicates take their left side as a row value list of one element.
     */
    private static PTListNode rowValue(IPTNode value)
    {
        return new PTListNode(PTListType.ROW_VALUE_LIST).addChild(value);
    }

    // ---------------------------------------------------------------- value expressions

    private IPTNode valueExpression() throws ErrorException
    {
        // + and - bind looser than * and / and fold left: a - b - c becomes SUBTRACT(SUBTRACT(a,
        // b), c).
        IPTNode left = term();
        while (true)
        {
            if (acceptSymbol("+"))
            {
                left = binary(PTNonterminalType.ADD, left, term());
            }
            else if (acceptSymbol("-"))
            {
                left = binary(PTNonterminalType.SUBTRACT, left, term());
            }
            else
            {
                return left;
            }
        }
    }

    private IPTNode term() throws ErrorException
    {
        // a + b * c reaches here for b * c, giving ADD(a, MULTIPLY(b, c)).
        IPTNode left = factor();
        while (true)
        {
            if (acceptSymbol("*"))
            {
                left = binary(PTNonterminalType.MULTIPLY, left, factor());
            }
            else if (acceptSymbol("/"))
            {
                left = binary(PTNonterminalType.DIVIDE, left, factor());
            }
            else
            {
                return left;
            }
        }
    }

    private IPTNode factor() throws ErrorException
    {
        // Unary minus nests, so - -5 gives NEGATE(NEGATE(5)); the space is needed, since two
        // adjacent minus signs start a comment in the tokenizer.
        if (acceptSymbol("-"))
        {
            return new PTNonterminalNode(PTNonterminalType.NEGATE).addChild(PTPositionalType.SINGLE_CHILD, factor());
        }
        // A unary plus is consumed and leaves no node.
        acceptSymbol("+");
        return primary();
    }

    private IPTNode primary() throws ErrorException
    {
        Token token = current();
        switch (token.m_kind)
        {
            case NUMBER:
                m_next++;
                // The type comes from the text: 1.5E3 is APPROXNUM, 1.5 or .5 is DECIMAL, 15 is
                // UNSIGNED_INT; a sign is never part of the token, so -15 is NEGATE of 15.
                String text = token.m_text.toUpperCase(Locale.ROOT);
                return new PTLiteralNode(text.contains("E") ? PTLiteralType.APPROXNUM
                    : (text.contains(".") ? PTLiteralType.DECIMAL : PTLiteralType.UNSIGNED_INT), token.m_text);
            case STRING:
                m_next++;
                return new PTLiteralNode(PTLiteralType.CHARSTR, token.m_text);
            case SYMBOL:
                // Each marker gets the next number, in reading order across the whole statement.
                if (acceptSymbol("?"))
                {
                    return new PTDynamicParameterNode(++m_parameterCount);
                }
                if (acceptSymbol("("))
                {
                    // A parenthesized value; a parenthesized condition is handled in booleanFactor
                    // instead.
                    IPTNode value = valueExpression();
                    expectSymbol(")");
                    return value;
                }
                if (acceptSymbol("{"))
                {
                    return escape();
                }
                // Any other symbol, e.g. a closing parenthesis or an operator, cannot start a
                // value.
                throw error();
            default:
                // Identifiers, quoted identifiers and END continue below; END fails in identifier.
                break;
        }
        for (PTLiteralType literal : new PTLiteralType[] { PTLiteralType.NULL, PTLiteralType.TRUE, PTLiteralType.FALSE })
        {
            // The keywords are the constants' names, matched case-insensitively.
            if (acceptKeyword(literal.name()))
            {
                return new PTLiteralNode(literal, literal.name());
            }
        }
        for (PTLiteralType literal : new PTLiteralType[] { PTLiteralType.DATE, PTLiteralType.TIME, PTLiteralType.TIMESTAMP })
        {
            // DATE, TIME or TIMESTAMP counts as a literal only when a string follows; otherwise
            // the word is read as a name below.
            if (isKeyword(literal.name()) && TokenKind.STRING == peek(1).m_kind)
            {
                // Skips the keyword; next() then takes the string.
                m_next++;
                return new PTLiteralNode(literal, next().m_text);
            }
        }
        // DEFAULT, as in VALUES (DEFAULT), becomes a flag node rather than a literal.
        if (acceptKeyword("DEFAULT"))
        {
            return new PTFlagNode(PTFlagType.DEFAULT);
        }
        // Only an unquoted aggregate name directly followed by a parenthesis is an aggregate; a
        // quoted name goes on as a function or column.
        if (TokenKind.IDENTIFIER == token.m_kind && "(".equals(peek(1).m_text)
            && s_setFunctions.contains(token.m_text.toUpperCase(Locale.ROOT)))
        {
            // Skips both the name and the opening parenthesis.
            m_next += 2;
            // Only COUNT takes *; COUNT(DISTINCT *) fails, since DISTINCT is read only on the path
            // below.
            if ("COUNT".equalsIgnoreCase(token.m_text) && acceptSymbol("*"))
            {
                expectSymbol(")");
                return new PTNonterminalNode(PTNonterminalType.COUNT_STAR);
            }
            PTNonterminalNode function = new PTNonterminalNode(PTNonterminalType.SET_FUNCTION)
                .addChild(PTPositionalType.NAME, new PTIdentifierNode(token.m_text.toUpperCase(Locale.ROOT)));
            if (acceptKeyword("DISTINCT"))
            {
                function.addChild(PTPositionalType.SET_QUANTIFIER, new PTFlagNode(PTFlagType.DISTINCT));
            }
            else
            {
                acceptKeyword("ALL");
            }
            // An aggregate takes exactly one value expression.
            function.addChild(PTPositionalType.SINGLE_CHILD, valueExpression());
            expectSymbol(")");
            return function;
        }
        if (TokenKind.IDENTIFIER == token.m_kind && "(".equals(peek(1).m_text))
        {
            // A function, whose name may be a reserved word, e.g. LEFT(name, 2).
            m_next++;
            return new PTNonterminalNode(PTNonterminalType.FUNCTION)
                .addChild(PTPositionalType.NAME, new PTListNode(PTListType.IDENTIFIER_CHAIN)
                    .addChild(new PTIdentifierNode(token.m_text)))
                .addChild(PTPositionalType.ARGUMENTS, arguments());
        }
        // Quoted names and qualified names end up here: s.f(x) is a function with a two-part name,
        // t.a a column reference.
        PTListNode name = identifierChain();
        if (isSymbol("("))
        {
            return new PTNonterminalNode(PTNonterminalType.FUNCTION).addChild(PTPositionalType.NAME, name)
                .addChild(PTPositionalType.ARGUMENTS, arguments());
        }
        return new PTNonterminalNode(PTNonterminalType.COLUMN_REFERENCE).addChild(PTPositionalType.NAME, name);
    }

    /**
     * The value escapes after their opening brace: {fn name(arguments)}, {d '...'}, {t '...'}, {ts '...'}.
     */
    private IPTNode escape() throws ErrorException
    {
        IPTNode value;
        // The function name must be an unquoted word; it is kept as written.
        if (acceptKeyword("FN"))
        {
            if (TokenKind.IDENTIFIER != current().m_kind)
            {
                throw error();
            }
            String name = next().m_text;
            // These two take an interval keyword as their first argument, read by
            // intervalArguments.
            boolean interval = "TIMESTAMPADD".equalsIgnoreCase(name) || "TIMESTAMPDIFF".equalsIgnoreCase(name);
            value = new PTNonterminalNode(PTNonterminalType.FN_ESCAPE)
                .addChild(PTPositionalType.NAME, new PTIdentifierNode(name))
                .addChild(PTPositionalType.ARGUMENTS, interval ? intervalArguments()
                    : (isSymbol("(") ? arguments() : new PTListNode(PTListType.VALUE_LIST)));
        }
        else
        {
            PTLiteralType type = acceptKeyword("D") ? PTLiteralType.DATE
                : (acceptKeyword("TS") ? PTLiteralType.TIMESTAMP : (acceptKeyword("T") ? PTLiteralType.TIME : null));
            // D, TS and T must each be followed by a string, e.g. {d '...'}.
            if (null == type || TokenKind.STRING != current().m_kind)
            {
                throw error();
            }
            value = new PTLiteralNode(type, next().m_text);
        }
        // Every value escape, fn or literal, ends with the closing brace.
        expectSymbol("}");
        return value;
    }

    /**
     * ( [value {, value}] )
     */
    private PTListNode arguments() throws ErrorException
    {
        expectSymbol("(");
        // Empty parentheses give an empty list; otherwise at least one value is required.
        if (acceptSymbol(")"))
        {
            return new PTListNode(PTListType.VALUE_LIST);
        }
        PTListNode arguments = valueList(new PTListNode(PTListType.VALUE_LIST));
        expectSymbol(")");
        return arguments;
    }

    /**
     * ( SQL_TSI_unit, value, value ) of TIMESTAMPADD and TIMESTAMPDIFF: the unit, without SQL_TSI_, is an INTERVAL
     * literal.
     */
    private PTListNode intervalArguments() throws ErrorException
    {
        expectSymbol("(");
        // The text is read before the kind check; at END the text matches no interval, so the
        // check still fails.
        String unit = current().m_text.toUpperCase(Locale.ROOT);
        if (TokenKind.IDENTIFIER != current().m_kind || !s_intervals.contains(unit))
        {
            throw error();
        }
        m_next++;
        expectSymbol(",");
        // The unit becomes the first argument without its prefix: {fn TIMESTAMPADD(SQL_TSI_DAY, 1,
        // ts)} gives [INTERVAL DAY, 1, ts].
        PTListNode arguments = valueList(new PTListNode(PTListType.VALUE_LIST)
            .addChild(new PTLiteralNode(PTLiteralType.INTERVAL, unit.substring("SQL_TSI_".length()))));
        expectSymbol(")");
        return arguments;
    }

    /**
     * value {, value}, added to the values
     */
    private PTListNode valueList(PTListNode values) throws ErrorException
    {
        do
        {
            // At least one value is always read; a trailing comma fails in the next
            // valueExpression.
            values.addChild(valueExpression());
        }
        while (acceptSymbol(","));
        return values;
    }

    private PTListNode identifierChain() throws ErrorException
    {
        // s.t gives [s, t]; each part must be a name, so an unquoted reserved word fails unless
        // quoted.
        PTListNode chain = new PTListNode(PTListType.IDENTIFIER_CHAIN).addChild(identifier());
        while (acceptSymbol("."))
        {
            chain.addChild(identifier());
        }
        return chain;
    }

    private PTIdentifierNode identifier() throws ErrorException
    {
        if (!isName())
        {
            throw error();
        }
        return new PTIdentifierNode(next().m_text);
    }

    private static PTNonterminalNode binary(PTNonterminalType type, IPTNode left, IPTNode right)
    {
        // The left operand is always the one parsed first, so folded chains keep source order.
        return new PTNonterminalNode(type).addChild(PTPositionalType.BINARY_LEFT, left)
            .addChild(PTPositionalType.BINARY_RIGHT, right);
    }

    // ---------------------------------------------------------------- tokens

    private Token current()
    {
        // Callers step past a token only after checking its kind or text, and no check matches
        // END, so m_next stays inside the list.
        return m_tokens.get(m_next);
    }

    private Token peek(int ahead)
    {
        // Clamps to the last token, END, so looking ahead near the end sees END instead of running
        // off the list.
        return m_tokens.get(Math.min(m_next + ahead, m_tokens.size() - 1));
    }

    private Token next()
    {
        return m_tokens.get(m_next++);
    }

    /**
     * @return whether the current token is a quoted identifier or a word that is not reserved
     */
    private boolean isName()
    {
        Token token = current();
        // A quoted identifier is a name even when its text is reserved; Locale.ROOT keeps the
        // upper-casing independent of the default locale.
        return TokenKind.QUOTED_IDENTIFIER == token.m_kind || (TokenKind.IDENTIFIER == token.m_kind
            && !s_reservedWords.contains(token.m_text.toUpperCase(Locale.ROOT)));
    }

    private boolean isKeyword(String keyword)
    {
        return isKeyword(current(), keyword);
    }

    private static boolean isKeyword(Token token, String keyword)
    {
        // Only unquoted words match, case-insensitively.
        return TokenKind.IDENTIFIER == token.m_kind && keyword.equalsIgnoreCase(token.m_text);
    }

    private boolean acceptKeyword(String keyword)
    {
        // Consumes the token only when it matches, so callers can try several keywords in turn.
        if (isKeyword(keyword))
        {
            m_next++;
            return true;
        }
        return false;
    }

    private void expectKeyword(String keyword) throws ErrorException
    {
        if (!acceptKeyword(keyword))
        {
            throw error();
        }
    }

    private boolean isSymbol(String symbol)
    {
        // Compares the whole symbol token, so isSymbol("<") is false on a <= token.
        return TokenKind.SYMBOL == current().m_kind && symbol.equals(current().m_text);
    }

    private boolean acceptSymbol(String symbol)
    {
        if (isSymbol(symbol))
        {
            m_next++;
            return true;
        }
        return false;
    }

    private void expectSymbol(String symbol) throws ErrorException
    {
        if (!acceptSymbol(symbol))
        {
            throw error();
        }
    }

    /**
     * @return the syntax error at the current token
     */
    private ErrorException error()
    {
        // The position is made 1-based; at END it points just past the last character.
        Token token = current();
        return SQLEngineExceptionFactory.syntaxErrorException(token.m_position + 1, token.m_text);
    }

    /**
     * Splits the SQL text into tokens, leaving out blanks and comments; the last token is END.
     */
    private static List<Token> tokenize(String sql) throws ErrorException
    {
        List<Token> tokens = new ArrayList<Token>();
        int pos = 0;
        final int length = sql.length();
        while (pos < length)
        {
            char c = sql.charAt(pos);
            int start = pos;
            // Whitespace only separates tokens.
            if (Character.isWhitespace(c))
            {
                pos++;
            }
            else if (sql.startsWith("--", pos))
            {
                int end = sql.indexOf('\n', pos);
                pos = (-1 == end) ? length : end + 1;
            }
            else if (sql.startsWith("/*", pos))
            {
                int end = sql.indexOf("*/", pos + 2);
                if (-1 == end)
                {
                    // An unclosed comment is reported at its start with the rest of the text.
                    throw SQLEngineExceptionFactory.syntaxErrorException(start + 1, sql.substring(start));
                }
                pos = end + 2;
            }
            else if ('\'' == c || '"' == c || '`' == c)
            {
                // Quoted: a doubled quote stands for itself.
                StringBuilder text = new StringBuilder();
                pos++;
                while (true)
                {
                    if (pos >= length)
                    {
                        // An unclosed quote is reported at its opening quote.
                        throw SQLEngineExceptionFactory.syntaxErrorException(start + 1, sql.substring(start));
                    }
                    char q = sql.charAt(pos++);
                    if (q == c)
                    {
                        // A doubled quote stays in the text once and reading goes on: 'it''s'
                        // gives it's.
                        if (pos < length && sql.charAt(pos) == c)
                        {
                            pos++;
                        }
                        else
                        {
                            break;
                        }
                    }
                    text.append(q);
                }
                tokens.add(new Token(('\'' == c) ? TokenKind.STRING : TokenKind.QUOTED_IDENTIFIER, text.toString(), start));
            }
            else if (Character.isDigit(c) || ('.' == c && pos + 1 < length && Character.isDigit(sql.charAt(pos + 1))))
            {
                boolean hasPoint = false;
                // At most one decimal point: 1.2.3 gives the number 1.2 followed by the number .3.
                while (pos < length && (Character.isDigit(sql.charAt(pos)) || (!hasPoint && '.' == sql.charAt(pos))))
                {
                    hasPoint |= '.' == sql.charAt(pos++);
                }
                // An exponent is e or E with an optional sign and then digits; 1e5 and 1E-5 each
                // become one token.
                if (pos < length && ('e' == sql.charAt(pos) || 'E' == sql.charAt(pos)))
                {
                    pos++;
                    if (pos < length && ('+' == sql.charAt(pos) || '-' == sql.charAt(pos)))
                    {
                        pos++;
                    }
                    while (pos < length && Character.isDigit(sql.charAt(pos)))
                    {
                        pos++;
                    }
                }
                tokens.add(new Token(TokenKind.NUMBER, sql.substring(start, pos), start));
            }
            else if (Character.isLetter(c) || '_' == c)
            {
                // Letters, digits and underscores continue the word, so 12abc is the number 12
                // followed by the word abc.
                while (pos < length && (Character.isLetterOrDigit(sql.charAt(pos)) || '_' == sql.charAt(pos)))
                {
                    pos++;
                }
                tokens.add(new Token(TokenKind.IDENTIFIER, sql.substring(start, pos), start));
            }
            else
            {
                // The two-character operators are checked first; at the last character of the text
                // the substring holds only that character.
                String two = sql.substring(pos, Math.min(pos + 2, length));
                String symbol = ("<>".equals(two) || "<=".equals(two) || ">=".equals(two) || "!=".equals(two))
                    ? two : String.valueOf(c);
                // Characters outside the list fail, and a lone ! fails too, since it is valid only
                // as part of !=.
                if ("(),.*+-/=<>{};?!".indexOf(symbol.charAt(0)) < 0 || "!".equals(symbol))
                {
                    throw SQLEngineExceptionFactory.syntaxErrorException(start + 1, symbol);
                }
                pos += symbol.length();
                tokens.add(new Token(TokenKind.SYMBOL, symbol, start));
            }
        }
        // The END token lets the parser look ahead and report errors at the end of the text
        // without index checks.
        tokens.add(new Token(TokenKind.END, "", length));
        return tokens;
    }
}
