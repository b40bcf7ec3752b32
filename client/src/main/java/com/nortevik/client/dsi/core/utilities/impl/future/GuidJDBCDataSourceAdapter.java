/*
 * Supplies the UUID source's value from a wrapped ISqlDataSource, which must hold a UUID or null.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.UUID;

public class GuidJDBCDataSourceAdapter extends GuidJDBCDataSource
{
    private final ISqlDataSource m_wrapped;

    public GuidJDBCDataSourceAdapter(ISqlDataSource wrapped, IWarningListener listener)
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
    public UUID get() throws ErrorException
    {
        // A non-UUID value fails the cast with ClassCastException, and the result passes through
        // returnObject before it is returned.
        return returnObject((UUID)getWrapped().get());
    }
}
