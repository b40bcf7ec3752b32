package com.nortevik.client.dsi.dataengine.utilities;

/**
 * A value of the year-month interval types (INTERVAL YEAR, MONTH, YEAR TO MONTH): a number of years and
 * months, both non-negative, and a sign.
 */
public final class DSIMonthSpan {
    private final long m_years;
    private final long m_months;
    private final boolean m_isNegative;

    public DSIMonthSpan(long years, long months, boolean isNegative) {
        m_years = years;
        m_months = months;
        m_isNegative = isNegative;
    }

    public long getYears() {
        return m_years;
    }

    public long getMonths() {
        return m_months;
    }

    public boolean isNegative() {
        return m_isNegative;
    }
}
