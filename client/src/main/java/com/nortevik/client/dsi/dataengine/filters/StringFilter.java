package com.nortevik.client.dsi.dataengine.filters;

import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;

import java.util.regex.Pattern;

/**
 * Filters a character column by a JDBC metadata argument: either a search pattern (<code>%</code> matches
 * any sequence, <code>_</code> any one character, <code>\</code> escapes the next character) or an exact
 * identifier. Matching ignores case, as Hive and Spark identifiers do. A null argument keeps every row;
 * an empty one keeps only rows whose value is null or empty.
 */
public class StringFilter implements IFilter
{
    /** The search string escape character (DatabaseMetaData.getSearchStringEscape()). */
    private static final char ESCAPE = '\\';

    private final MetadataSourceColumnTag m_columnTag;

    /** The compiled pattern; null when there is no filter. */
    private final Pattern m_pattern;

    /**
     * @param columnTag the column to filter.
     * @param filter    the JDBC argument; null for no filtering.
     * @param isPattern true if the argument is a search pattern, false if it is an identifier to match exactly.
     */
    public StringFilter(MetadataSourceColumnTag columnTag, String filter, boolean isPattern)
    {
        m_columnTag = columnTag;
        m_pattern = (null == filter) ? null : Pattern.compile(
            isPattern ? toRegex(filter) : Pattern.quote(filter),
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
    }

    @Override
    public MetadataSourceColumnTag getColumnTag()
    {
        return m_columnTag;
    }

    @Override
    public boolean filter(DataWrapper data)
    {
        if (null == m_pattern)
        {
            return true;
        }
        Object value = (null == data) ? null : data.getObject();
        return m_pattern.matcher((null == value) ? "" : value.toString()).matches();
    }

    /**
     * Translates a JDBC search pattern into a regular expression.
     */
    private static String toRegex(String pattern)
    {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < pattern.length(); ++i)
        {
            char c = pattern.charAt(i);
            if ((ESCAPE == c) && (i + 1 < pattern.length()))
            {
                literal.append(pattern.charAt(++i));
                continue;
            }
            if (('%' != c) && ('_' != c))
            {
                literal.append(c);
                continue;
            }
            if (0 < literal.length())
            {
                regex.append(Pattern.quote(literal.toString()));
                literal.setLength(0);
            }
            regex.append(('%' == c) ? ".*" : ".");
        }
        if (0 < literal.length())
        {
            regex.append(Pattern.quote(literal.toString()));
        }
        return regex.toString();
    }
}
