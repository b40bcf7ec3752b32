package com.nortevik.client.jdbc.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Query text helpers: removes the comments of a single SQL statement while leaving quoted text untouched.
 */
public final class ParseQueryUtils
{
    private ParseQueryUtils()
    {
    }

    /**
     * Removes the comments of the query (all of them, hints included); text quoted with ', " or ` is kept as is.
     *
     * @param query the query.
     * @return the query without comments, trimmed.
     */
    public static String parseCommentsOnSingleQuery(String query)
    {
        Map<Character, Character> quotes = new HashMap<Character, Character>();
        quotes.put('\'', '\'');
        quotes.put('"', '"');
        quotes.put('`', '`');
        return parseCommentsOnSingleQuery(query, false, quotes);
    }

    /**
     * Removes the comments of the query: line comments (-- up to the end of the line) and block comments
     * (nested ones included). A block comment between two tokens becomes one space.
     *
     * @param query the query.
     * @param keepHints true to keep the comment hints (block comments starting with "/*+").
     * @param escapeMap opening quote character to closing quote character; comments are not looked for in quoted
     *            text. Inside quotes other than ` a backslash escapes the next character.
     * @return the query without comments, trimmed; null if the query is null.
     */
    public static String parseCommentsOnSingleQuery(
        String query,
        boolean keepHints,
        Map<Character, Character> escapeMap)
    {
        if (null == query)
        {
            return null;
        }
        final int length = query.length();
        StringBuilder result = new StringBuilder(length);
        int i = 0;
        while (i < length)
        {
            char c = query.charAt(i);
            Character close = escapeMap.get(c);
            if (null != close)
            {
                int end = i + 1;
                while (end < length && query.charAt(end) != close)
                {
                    if ('\\' == query.charAt(end) && '`' != close)
                    {
                        end++;
                    }
                    end++;
                }
                end = Math.min(end + 1, length);
                result.append(query, i, end);
                i = end;
            }
            else if (query.startsWith("--", i))
            {
                // the end of line stays
                int end = query.indexOf('\n', i);
                i = (end < 0) ? length : end;
            }
            else if (query.startsWith("/*", i))
            {
                int end = i;
                int depth = 0;
                do
                {
                    if (query.startsWith("/*", end))
                    {
                        depth++;
                        end += 2;
                    }
                    else if (query.startsWith("*/", end))
                    {
                        depth--;
                        end += 2;
                    }
                    else
                    {
                        end++;
                    }
                }
                while (0 < depth && end < length);
                end = Math.min(end, length);

                if (keepHints && query.startsWith("/*+", i))
                {
                    result.append(query, i, end);
                }
                else if (0 < result.length() && !Character.isWhitespace(result.charAt(result.length() - 1)))
                {
                    result.append(' ');
                }
                i = end;
            }
            else
            {
                result.append(c);
                i++;
            }
        }
        return result.toString().trim();
    }
}
