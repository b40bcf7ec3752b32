/*
 * Adapts an ISqlDataSource whose get() returns a java.sql.Date. It reads that instant into a
 * private default-zone calendar, then copies only the year, month and day into the caller's
 * calendar and sets the time to midnight. Because of this, the wall-clock date carries over into
 * whatever zone the caller's calendar uses.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Date;
import java.util.Calendar;

/**
 * A simple adapter over an ISqlDataSource holding a java.sql.Date value.
 *
 * Note that only a local calendar is supported.
 */
public class DateJDBCDataSourceAdapter extends DateJDBCDataSource {

    private final ISqlDataSource m_wrapped;
    /**
     * The default-zone calendar is created once and reused on every read, so all calls on one
     * adapter share it.
     */
    private final Calendar m_localCalendar = Calendar.getInstance();

    public DateJDBCDataSourceAdapter(ISqlDataSource wrapped, IWarningListener listener) {
        super(listener);

        if (wrapped == null) {
            throw new NullPointerException();
        }

        m_wrapped = wrapped;
    }

    protected final ISqlDataSource getWrapped() {
        return m_wrapped;
    }

    @Override
    protected boolean get(Calendar calendar) throws ErrorException {
        assert calendar != null;

        // The cast throws ClassCastException if the wrapped value is anything other than a
        // java.sql.Date; null passes the cast and is reported as NULL.
        Date sqlDate = (Date) getWrapped().get();
        if (sqlDate == null) {
            return false;
        }

        // The calendar is cleared first so no field left over from an earlier read affects the
        // fields read below.
        m_localCalendar.clear();
        m_localCalendar.setTimeInMillis(sqlDate.getTime());

        // For example, a Date at 10:30 on 5 March in the default zone yields year, month 2
        // (zero-based) and day 5. The caller's calendar becomes 00:00:00 on 5 March in its own
        // zone.
        calendar.set(m_localCalendar.get(Calendar.YEAR),
                m_localCalendar.get(Calendar.MONTH),
                m_localCalendar.get(Calendar.DATE), 0, 0, 0);
        // The six-argument set leaves the millisecond field untouched, so it is zeroed separately.
        calendar.set(Calendar.MILLISECOND, 0);
        return true;
    }
}
