package com.nortevik.client.dsi.core.utilities.future;

import com.nortevik.client.dsi.dataengine.utilities.DSIMonthSpan;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.conv.ConversionResult.TypeConversionState;

/**
 * Fits year-month interval values to an interval type (101 INTERVAL YEAR, 102 INTERVAL MONTH, 107 INTERVAL
 * YEAR TO MONTH) and its leading field precision.
 */
public final class IntervalConverter {
    public static final IntervalConverter INSTANCE = new IntervalConverter();

    private static final int SQL_INTERVAL_MONTH = 102;
    private static final int SQL_INTERVAL_YEAR = 101;

    private IntervalConverter() {
    }

    /**
     * @param value                 The value.
     * @param sqlType               The interval type to fit it to.
     * @param leadingFieldPrecision The number of digits of the leading field.
     * @param warningListener       The listener of the conversion's caller.
     * @param listener              Receives the state: FRAC_TRUNCATION_ROUNDED_DOWN when months are cut to fit
     *                              INTERVAL YEAR, INTERVAL_OVERFLOW_TOO_LARGE when the leading field has too many digits.
     * @return The value in the fields of sqlType: whole years for INTERVAL YEAR, months for INTERVAL MONTH, years
     *         and months below 12 for INTERVAL YEAR TO MONTH.
     */
    public DSIMonthSpan normalize(DSIMonthSpan value, int sqlType, int leadingFieldPrecision,
        IWarningListener warningListener, ConversionListener listener) {
        long months = value.getYears() * 12 + value.getMonths();
        DSIMonthSpan result = (SQL_INTERVAL_MONTH == sqlType) ? new DSIMonthSpan(0, months, value.isNegative())
            : new DSIMonthSpan(months / 12, (SQL_INTERVAL_YEAR == sqlType) ? 0 : months % 12, value.isNegative());
        if (SQL_INTERVAL_YEAR == sqlType && 0 != months % 12) {
            listener.setState(TypeConversionState.FRAC_TRUNCATION_ROUNDED_DOWN);
        }
        long leadingField = (SQL_INTERVAL_MONTH == sqlType) ? result.getMonths() : result.getYears();
        if (Long.toString(leadingField).length() > leadingFieldPrecision) {
            listener.setState(TypeConversionState.INTERVAL_OVERFLOW_TOO_LARGE);
        }
        return result;
    }
}
