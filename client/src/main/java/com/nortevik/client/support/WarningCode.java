package com.nortevik.client.support;

/**
 * Kinds of {@link Warning}, each with its SQLSTATE.
 */
public enum WarningCode
{
    GENERAL_WARNING("01000"),
    FRACTIONAL_TRUNCATION("01S07"),
    STRING_RIGHT_TRUNCATION_WARNING("01004");

    private final String m_sqlState;

    private WarningCode(String sqlState)
    {
        m_sqlState = sqlState;
    }

    /**
     * @return the SQLSTATE of this kind of warning.
     */
    public String getSQLState()
    {
        return m_sqlState;
    }
}
