package com.nortevik.client.dsi.core.utilities;

import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.dsi.exceptions.NumericOverflowException;
import com.nortevik.client.dsi.utilities.DSIMessageKey;

/**
 * A typed value of a driver/connection property or connection setting. Types used by the driver:
 * 0 string, 2 character, 3 long, 5 short, 6 integer. The getters convert between them: numbers from strings are
 * parsed, characters count as their code.
 */
public class Variant
{
    private final Object m_value;

    /**
     * @param value a string value.
     */
    public Variant(String value)
    {
        this(0, value);
    }

    /**
     * @param type the type (0 string, 2 character, 3 long, 5 short, 6 integer); the getters convert from the
     *        value's own class.
     * @param value the value, of the Java class of the type.
     */
    public Variant(int type, Object value)
    {
        m_value = value;
    }

    public String getString()
    {
        return (null == m_value) ? null : m_value.toString();
    }

    public long getLong() throws IncorrectTypeException, NumericOverflowException
    {
        if (m_value instanceof Number)
        {
            return ((Number)m_value).longValue();
        }
        if (m_value instanceof Character)
        {
            return ((Character)m_value).charValue();
        }
        String s = (null == m_value) ? "" : m_value.toString().trim();
        if (!s.matches("[+-]?\\d+"))
        {
            throw new IncorrectTypeException();
        }
        try
        {
            return Long.parseLong(s);
        }
        catch (NumberFormatException e)
        {
            throw overflow(s);
        }
    }

    public int getInt() throws IncorrectTypeException, NumericOverflowException
    {
        long v = getLong();
        if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE)
        {
            throw overflow(String.valueOf(v));
        }
        return (int)v;
    }

    public short getShort() throws IncorrectTypeException, NumericOverflowException
    {
        long v = getLong();
        if (v < Short.MIN_VALUE || v > Short.MAX_VALUE)
        {
            throw overflow(String.valueOf(v));
        }
        return (short)v;
    }

    @Override
    public String toString()
    {
        return getString();
    }

    private static NumericOverflowException overflow(String value)
    {
        return new NumericOverflowException(2, DSIMessageKey.VARIANT_NUMERIC_OVERFLOW.name(), new String[] { value });
    }
}
