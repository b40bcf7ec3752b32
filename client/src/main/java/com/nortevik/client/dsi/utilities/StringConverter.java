package com.nortevik.client.dsi.utilities;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

/**
 * Parses JDBC escape-format date and time strings, optionally in the time zone of a calendar.
 */
public final class StringConverter
{
    private StringConverter()
    {
    }

    /**
     * @param value a date as yyyy-[m]m-[d]d.
     * @param cal the calendar whose time zone the date is in, or null for the default time zone.
     * @return the date.
     * @throws IllegalArgumentException if the value is not a date.
     */
    public static Date parseDate(String value, Calendar cal)
    {
        Date d = Date.valueOf(value.trim());
        return (null == cal) ? d : new Date(CalendarSetter.inZone(d, cal));
    }

    /**
     * @param value a time as hh:mm:ss.
     * @param cal the calendar whose time zone the time is in, or null for the default time zone.
     * @return the time.
     * @throws IllegalArgumentException if the value is not a time.
     */
    public static Time parseTime(String value, Calendar cal)
    {
        Time t = Time.valueOf(value.trim());
        return (null == cal) ? t : new Time(CalendarSetter.inZone(t, cal));
    }
}
