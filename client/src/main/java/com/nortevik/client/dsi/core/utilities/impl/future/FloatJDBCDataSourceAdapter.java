/*
 * Supplies the float source's value by reading a wrapped ISqlDataSource, which must hold a Float
 * or null.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.SQLException;

public class FloatJDBCDataSourceAdapter extends FloatJDBCDataSource
{
    private final ISqlDataSource m_wrapped;

    public FloatJDBCDataSourceAdapter(ISqlDataSource wrapped, IWarningListener listener)
    {
        super(listener);
        if (wrapped == null) throw new NullPointerException();

        m_wrapped = wrapped;
    }

    protected final ISqlDataSource getWrapped()
    {
        return m_wrapped;
    }

    @Override
    public float getFloat() throws ErrorException, SQLException
    {
        // Any non-null value that is not a Float makes this cast throw ClassCastException.
        Float value = (Float)getWrapped().get();
        if (value == null)
        {
            // Both branches set the flag, so wasNull() describes this latest read. Null maps to 0
            // to match the base class's test for NULL.
            setWasNull(true);
            return 0;
        }
        else
        {
            setWasNull(false);
            return value;
        }
    }
}
