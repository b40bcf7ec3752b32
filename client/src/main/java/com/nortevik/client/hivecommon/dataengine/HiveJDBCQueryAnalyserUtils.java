package com.nortevik.client.hivecommon.dataengine;

import java.util.Locale;

/**
 * Static helpers that look at the text of a query: the kind of statement it is (its first keyword once comments,
 * leading parentheses and a WITH clause are skipped), and the query without its WITH clause.
 */
public final class HiveJDBCQueryAnalyserUtils
{
    private HiveJDBCQueryAnalyserUtils()
    {
    }

    /**
     * Returns the statement that follows the common table expressions of a query starting with WITH.
     *
     * @param query a query starting with the WITH keyword (comments already removed)
     * @return the query from the first keyword after the last common table expression, or the query unchanged if
     *         the WITH clause cannot be parsed
     */
    public static String removeWithExpression(String query)
    {
        int pos = skipSpaceAndComments(query, 0);
        if (!query.regionMatches(true, pos, "WITH", 0, 4))
        {
            return query;
        }
        pos = skipSpaceAndComments(query, pos + 4);
        if (query.regionMatches(true, pos, "RECURSIVE", 0, 9))
        {
            pos = skipSpaceAndComments(query, pos + 9);
        }
        while (pos < query.length())
        {
            // The name of the expression, then an optional column list, then AS (subquery).
            pos = skipIdentifier(query, pos);
            pos = skipSpaceAndComments(query, pos);
            if (pos < query.length() && '(' == query.charAt(pos))
            {
                pos = skipSpaceAndComments(query, skipParenthesized(query, pos));
            }
            if (!query.regionMatches(true, pos, "AS", 0, 2))
            {
                return query;
            }
            pos = skipSpaceAndComments(query, pos + 2);
            if (pos >= query.length() || '(' != query.charAt(pos))
            {
                return query;
            }
            pos = skipSpaceAndComments(query, skipParenthesized(query, pos));
            if (pos < query.length() && ',' == query.charAt(pos))
            {
                pos = skipSpaceAndComments(query, pos + 1);
                continue;
            }
            return query.substring(pos);
        }
        return query;
    }

    /**
     * Returns the kind of a statement: its first keyword in upper case (e.g. "SELECT", "INSERT", "DESCRIBE"), skipping
     * comments, leading parentheses and a WITH clause; "WITH" is returned for a WITH clause that cannot be parsed.
     *
     * @param query the statement text, may be null
     * @return the first keyword, or the empty string if there is none
     */
    public static String queryAnalysis(String query)
    {
        if (null == query)
        {
            return "";
        }
        String keyword = firstKeyword(query);
        if ("WITH".equals(keyword))
        {
            String rest = removeWithExpression(query.substring(skipSpaceAndComments(query, 0)));
            if (rest.length() < query.length() && !rest.regionMatches(true, 0, "WITH", 0, 4))
            {
                return firstKeyword(rest);
            }
        }
        return keyword;
    }

    private static String firstKeyword(String query)
    {
        int pos = skipSpaceAndComments(query, 0);
        while (pos < query.length() && '(' == query.charAt(pos))
        {
            pos = skipSpaceAndComments(query, pos + 1);
        }
        int end = pos;
        while (end < query.length() && Character.isLetter(query.charAt(end)))
        {
            end++;
        }
        return query.substring(pos, end).toUpperCase(Locale.ROOT);
    }

    /**
     * Skips white space, -- line comments and block comments.
     */
    private static int skipSpaceAndComments(String query, int pos)
    {
        while (pos < query.length())
        {
            char c = query.charAt(pos);
            if (Character.isWhitespace(c))
            {
                pos++;
            }
            else if (query.startsWith("--", pos))
            {
                int end = query.indexOf('\n', pos);
                pos = (-1 == end) ? query.length() : end + 1;
            }
            else if (query.startsWith("/*", pos))
            {
                int end = query.indexOf("*/", pos + 2);
                pos = (-1 == end) ? query.length() : end + 2;
            }
            else
            {
                break;
            }
        }
        return pos;
    }

    /**
     * Skips a plain or quoted (backquotes or double quotes) identifier.
     */
    private static int skipIdentifier(String query, int pos)
    {
        if (pos < query.length() && ('`' == query.charAt(pos) || '"' == query.charAt(pos)))
        {
            return skipQuoted(query, pos);
        }
        while (pos < query.length()
            && (Character.isLetterOrDigit(query.charAt(pos)) || '_' == query.charAt(pos)))
        {
            pos++;
        }
        return pos;
    }

    /**
     * Skips a quoted string or identifier starting at pos, honouring doubled quotes and backslash escapes.
     */
    private static int skipQuoted(String query, int pos)
    {
        char quote = query.charAt(pos++);
        while (pos < query.length())
        {
            char c = query.charAt(pos++);
            if ('\\' == c && '`' != quote)
            {
                pos++;
            }
            else if (quote == c)
            {
                if (pos < query.length() && quote == query.charAt(pos))
                {
                    pos++;
                }
                else
                {
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Skips a balanced parenthesized group starting at pos, ignoring parentheses inside quotes and comments.
     */
    private static int skipParenthesized(String query, int pos)
    {
        int depth = 0;
        while (pos < query.length())
        {
            char c = query.charAt(pos);
            if ('\'' == c || '"' == c || '`' == c)
            {
                pos = skipQuoted(query, pos);
                continue;
            }
            if (query.startsWith("--", pos) || query.startsWith("/*", pos))
            {
                pos = skipSpaceAndComments(query, pos);
                continue;
            }
            pos++;
            if ('(' == c)
            {
                depth++;
            }
            else if (')' == c && 0 == --depth)
            {
                break;
            }
        }
        return pos;
    }
}
