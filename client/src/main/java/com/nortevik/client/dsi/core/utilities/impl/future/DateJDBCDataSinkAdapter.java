/*
 * Concrete date sink that adjusts each Date with CalendarSetter.getDate and its calendar, then
 * passes the result to a wrapped ISqlDataSink.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.dsi.utilities.CalendarSetter;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Date;
import java.util.Calendar;

public class DateJDBCDataSinkAdapter extends DateJDBCDataSink {
    private final ISqlDataSink m_wrapped;

    public DateJDBCDataSinkAdapter(ISqlDataSink wrapped, IWarningListener warningListener) {
        super(warningListener);
        // Null is refused here so that doSet can use the field without checking it.
        if (wrapped == null) {
            throw new NullPointerException();
        }
        m_wrapped = wrapped;
    }

    protected final ISqlDataSink getWrapped() {
        return m_wrapped;
    }

    protected void doSet(Date value, Calendar cal) throws ErrorException {
        try {
            // A null value skips CalendarSetter and is sent as null, so the null calendar from
            // setNull is never used. IncorrectTypeException and ConversionFailed become
            // RuntimeException, since doSet declares only ErrorException.
            m_wrapped.set(value == null ? null : CalendarSetter.getDate(value, cal));
        } catch (IncorrectTypeException e) {
            throw new RuntimeException("Should never happen!", e);
        } catch (ConversionFailed e) {
            throw new RuntimeException("Should never happen!", e);
        }
    }
}
