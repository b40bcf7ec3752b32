/*
 * Completes the interval sink by forwarding each normalized DSIMonthSpan, or null, to a wrapped
 * ISqlDataSink.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.nortevik.client.dsi.dataengine.utilities.DSIMonthSpan;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

public class MonthSpanJDBCDataSinkAdapter extends MonthSpanJDBCDataSink
{
    private final ISqlDataSink m_wrapped;

    public MonthSpanJDBCDataSinkAdapter(
                ISqlDataSink wrapped, TypeMetadata targetType, IWarningListener listener)
    {
        super(listener, targetType);
        // super runs first, so an unsupported target type fails in the base constructor before
        // this null check is reached.
        if (wrapped == null) throw new NullPointerException();

        m_wrapped = wrapped;
    }

    protected final ISqlDataSink getWrapped()
    {
        return m_wrapped;
    }

    @Override
    protected void doSet(DSIMonthSpan value) throws ErrorException, ConversionFailed
    {
        try
        {
            m_wrapped.set(value);
        }
        catch (IncorrectTypeException ex)
        {
            throw new RuntimeException("Should never happen!", ex);
        }
    }
}
