package com.nortevik.client.dsi.utilities;

import java.sql.Date;
import java.util.Calendar;

/**
 * Moves date/time values into the time zone of a calendar, as the JDBC methods taking a Calendar require.
 */
public final class CalendarSetter
{
    private CalendarSetter()
    {
    }

    /**
     * @param value a date whose fields (year, month, day) are read in the default time zone.
     * @param cal the calendar whose time zone the fields are meant in, or null.
     * @return the date with the same fields in the calendar's time zone.
     */
    public static Date getDate(Date value, Calendar cal)
    {
        return (null == cal) ? value : new Date(inZone(value, cal));
    }

    /** Returns the instant at which the calendar's zone shows the fields the default zone shows for the value. */
    static long inZone(java.util.Date value, Calendar cal)
    {
        Calendar local = Calendar.getInstance();
        local.setTime(value);
        Calendar target = (Calendar)cal.clone();
        target.clear();
        for (int field : new int[] { Calendar.ERA, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
        {
            target.set(field, local.get(field));
        }
        return target.getTimeInMillis();
    }
}
