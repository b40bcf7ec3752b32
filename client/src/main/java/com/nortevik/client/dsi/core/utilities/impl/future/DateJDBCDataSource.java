/*
 * Reads a date value as java.sql.Date, Timestamp or String, on top of one abstract hook: a
 * subclass fills a Calendar through get(Calendar) and returns false for NULL. doGetDate turns that
 * calendar into a Date and sets the wasNull flag. Every getter ends up in doGetDate, so each one
 * leaves wasNull matching its own read. get and getString always use the local conversion
 * calendar, while getDate and getTimestamp use the caller's calendar and fall back to the local
 * one when it is null. Output parameters registered as DATE, TIMESTAMP, JAVA_OBJECT or a character
 * type are accepted for conversion.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Wrapper class for JDBC data source types derived from DSI's DATE. Supports
 * retrieval as date, timestamp and string.
 *
 * Derived classes must define {@link #get(Calendar)}, and may override other
 * methods.
 */
public abstract class DateJDBCDataSource extends ConvertingJDBCDataSource {
    public DateJDBCDataSource(IWarningListener listener) {
        super(listener);
    }

    /**
     * For implementers of DateJDBCDataSource -- fill the calendar passed in with
     * the date from the underlying type.
     *
     * @param calendar Not null
     * @return false iff the value is NULL
     */
    protected abstract boolean get(Calendar calendar) throws ErrorException;

    /**
     * The Date is built from the calendar's millisecond instant after get has filled it, so the
     * calendar's zone decides which instant the date's fields stand for. wasNull is set on both
     * branches so a later wasNull() call reflects this read and not an earlier one.
     */
    protected Date doGetDate(Calendar calendar) throws ErrorException {
        assert calendar != null;

        if (get(calendar)) {
            setWasNull(false);
            return new Date(calendar.getTimeInMillis());
        }

        setWasNull(true);
        return null;
    }

    @Override
    public Date get() throws ErrorException {
        return doGetDate(getLocalCalendarForConversions());
    }

    @Override
    public String getString() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        // Going through get() means a NULL value sets wasNull and yields null here before any
        // formatting is tried.
        Date d = get();

        if (d == null) {
            return null;
        }

        return NonTrivialJDBCConversions.dateToString(d,
                getLocalCalendarForConversions());
    }

    @Override
    public Date getDate(Calendar calendar) throws ErrorException,
            IncorrectTypeException, ConversionFailed, SQLException {
        // A null calendar is replaced rather than passed on, because doGetDate asserts a non-null
        // calendar.
        if (calendar == null) {
            calendar = getLocalCalendarForConversions();
        }

        return doGetDate(calendar);
    }

    @Override
    public Timestamp getTimestamp(Calendar calendar) throws ErrorException,
            IncorrectTypeException, ConversionFailed, SQLException {
        if (calendar == null) {
            calendar = getLocalCalendarForConversions();
        }

        // The same calendar goes to both getDate and dateToTimestamp, so both conversions work in
        // one zone; getDate also sets wasNull.
        Date date = getDate(calendar);

        if (date == null) {
            return null;
        }

        return NonTrivialJDBCConversions.dateToTimestamp(date, calendar);
    }

    @Override
    protected boolean supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration registration) {
        int type = getSqlTypeFromRegistration(registration);

        // There is no default branch, so any type not listed falls through to the character-type
        // test below.
        switch (type) {
            case Types.DATE:
            case Types.TIMESTAMP:
            case Types.JAVA_OBJECT:
                return true;
        }

        return isCharType(type);
    }

}
