/*
 * Supplies the interval source's value from a wrapped ISqlDataSource, which must hold a
 * DSIMonthSpan or null. The source type and precision go to the base class.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.nortevik.client.dsi.dataengine.utilities.DSIMonthSpan;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

public class MonthSpanJDBCDataSourceAdapter extends MonthSpanJDBCDataSource
{
    private final ISqlDataSource m_wrapped;

    public MonthSpanJDBCDataSourceAdapter(
                ISqlDataSource wrapped, TypeMetadata sourceType, IWarningListener listener)
    {
        super(listener, sourceType);
        // The base constructor runs first, so an unsupported source type fails there before this
        // null check.
        if (wrapped == null) throw new NullPointerException();

        m_wrapped = wrapped;
    }

    protected final ISqlDataSource getWrapped()
    {
        return m_wrapped;
    }

    @Override
    public DSIMonthSpan get() throws ErrorException
    {
        // A value of another class fails the cast with ClassCastException, and the result passes
        // through returnObject.
        return returnObject((DSIMonthSpan)getWrapped().get());
    }
}
