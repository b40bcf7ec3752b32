package com.nortevik.client.dsi.dataengine.utilities;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A point in time read in a given calendar's time zone (e.g. UTC microseconds from Arrow), which
 * {@link #getAdjustedTimestamp()} turns into a Timestamp showing the same wall-clock time in the
 * JVM's default time zone.
 */
public class TimestampTz {
    private final long m_millis;
    private final int m_nanos;
    private final Calendar m_calendar;

    /**
     * @param millis   Milliseconds since the epoch, whole seconds (the fraction is in nanos).
     * @param nanos    The fraction of the second in nanoseconds.
     * @param calendar The calendar whose time zone the value's wall-clock time is in.
     */
    public TimestampTz(long millis, int nanos, Calendar calendar) {
        m_millis = millis;
        m_nanos = nanos;
        m_calendar = calendar;
    }

    /**
     * @return A Timestamp whose local (default time zone) fields equal the value's fields in the
     *         calendar's time zone.
     */
    public Timestamp getAdjustedTimestamp() {
        Calendar source = (Calendar) m_calendar.clone();
        source.setTimeInMillis(m_millis);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH),
            source.get(Calendar.HOUR_OF_DAY), source.get(Calendar.MINUTE), source.get(Calendar.SECOND));
        if (source.get(Calendar.ERA) == java.util.GregorianCalendar.BC) {
            local.set(Calendar.ERA, java.util.GregorianCalendar.BC);
        }
        Timestamp result = new Timestamp(local.getTimeInMillis());
        result.setNanos(m_nanos);
        return result;
    }
}
