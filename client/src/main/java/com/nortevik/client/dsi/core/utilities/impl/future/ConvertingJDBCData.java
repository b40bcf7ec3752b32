package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.utilities.future.ConversionListener;
import com.nortevik.client.dsi.core.utilities.future.IntervalConverter;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.NumericOverflowException;
import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;

import java.util.Calendar;

/**
 * What the JDBC data sinks and sources share: the warning listener, the listener of their conversions and what
 * they do when a conversion cuts a value (a warning) or finds that it does not fit (an error).
 */
public abstract class ConvertingJDBCData {
    private final IWarningListener m_warningListener;

    private final ConversionListener m_listener = new ConversionListener();

    protected ConvertingJDBCData(IWarningListener warningListener) {
        m_warningListener = warningListener;
    }

    public IWarningListener getWarningListener() {
        return m_warningListener;
    }

    /** @return The listener holding the outcome of the last conversion. */
    protected ConversionListener getListener() {
        return m_listener;
    }

    /** @return The listener, cleared for the next conversion. */
    protected ConversionListener getAndClearListener() {
        m_listener.setState(ConversionListener.TypeConversionState.SUCCESS);
        return m_listener;
    }

    /** @return A calendar of the default time zone, in which dates without a calendar are read. */
    protected Calendar getLocalCalendarForConversions() {
        return Calendar.getInstance();
    }

    protected IntervalConverter getIntervalConverter() {
        return IntervalConverter.INSTANCE;
    }

    /** Posts the fractional truncation warning: value was cut to scale digits by method. */
    protected void onFractionalTruncation(Object value, int scale, String method) {
        if (null != m_warningListener) {
            m_warningListener.postWarning(
                new Warning(WarningCode.FRACTIONAL_TRUNCATION, 1, JDBCMessageKey.WARN_FRACTIONAL_TRUNC.name()));
        }
    }

    /** @throws ConversionFailed value does not fit the type method converts it to. */
    protected void onOverflow(Object value, String method) throws ConversionFailed {
        throw new ConversionFailed(new NumericOverflowException(
            2, DSIMessageKey.VARIANT_NUMERIC_OVERFLOW.name(), new String[] {String.valueOf(value)}));
    }

    /** @return Whether sqlType is a character type (ODBC's wide character codes -8 and -10 included). */
    protected static boolean isCharType(int sqlType) {
        return TypeUtilities.isCharacterType(sqlType) || -8 == sqlType || -10 == sqlType;
    }

    protected static boolean isBinaryType(int sqlType) {
        return TypeUtilities.isBinaryType(sqlType);
    }
}
