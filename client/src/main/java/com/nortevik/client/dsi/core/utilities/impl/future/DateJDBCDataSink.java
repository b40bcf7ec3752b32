/*
 * Accepts date values for a parameter and hands each one, with a Calendar, to the subclass hook
 * doSet. Dates come in as java.sql.Date, Timestamp or String, and timestamps and strings are
 * converted to a Date by NonTrivialJDBCConversions first. Where the caller gives no calendar,
 * getLocalCalendarForConversions supplies one. Only setNull passes a null calendar, along with its
 * null value.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public abstract class DateJDBCDataSink extends ConvertingJDBCDataSink {
    public DateJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    /**
     * setNull calls this with both value and calendar null.
     */
    protected abstract void doSet(Date value, Calendar cal) throws ErrorException;

    @Override
    public void set(Object value) throws IncorrectTypeException, ErrorException {
        if (value == null || value instanceof Date) {
            // Only java.sql.Date is accepted here; a Timestamp is refused, although setTimestamp
            // takes one.
            doSet((Date)value, getLocalCalendarForConversions());
        } else {
            throw new IncorrectTypeException();
        }
    }

    public void setNull(int sqlType) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // Null may be declared for DATE, TIMESTAMP, the character types, NULL and JAVA_OBJECT; any
        // other type, such as INTEGER, throws IncorrectTypeException.
        switch (sqlType) {
            case -10:
            case Types.NVARCHAR:
            case -8:
            case Types.NULL:
            case Types.DATE:
            case Types.TIMESTAMP:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.JAVA_OBJECT:
                doSet(null, null);
                break;
            default:
                throw new IncorrectTypeException();
        }
    }

    public void setString(String value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        if (value == null) {
            setNull(Types.CHAR);
        } else {
            // The string is parsed with the local calendar and then stored with it through
            // setDate; any exception from stringToDate reaches the caller.
            setDate(NonTrivialJDBCConversions.stringToDate(value, getLocalCalendarForConversions()), getLocalCalendarForConversions());
        }
    }

    public void setDate(Date value, Calendar cal) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        if (cal == null) {
            cal = getLocalCalendarForConversions();
        }
        doSet(value, cal);
    }

    public void setTimestamp(Timestamp value, Calendar cal) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // A null calendar falls back to the local one before the timestamp is reduced to a Date,
        // so conversion and storage use the same calendar.
        if (cal == null) {
            cal = getLocalCalendarForConversions();
        }
        doSet(NonTrivialJDBCConversions.timestampToDate(value, cal), cal);
    }

}
