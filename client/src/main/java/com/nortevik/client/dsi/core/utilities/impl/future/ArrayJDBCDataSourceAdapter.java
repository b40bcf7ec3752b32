/*
 * Concrete array source that reads its value from a wrapped ISqlDataSource given at construction.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

public class ArrayJDBCDataSourceAdapter extends ArrayJDBCDataSource {
    private final ISqlDataSource m_wrapped;

    public ArrayJDBCDataSourceAdapter(ISqlDataSource wrapped, IWarningListener warningListener) {
        super(warningListener);
        // Rejecting null here lets get dereference the field without a check.
        if (wrapped == null) {
            throw new NullPointerException();
        }
        m_wrapped = wrapped;
    }

    protected final ISqlDataSource getWrapped() {
        return m_wrapped;
    }

    @Override
    public IArray get() throws ErrorException {
        // The cast throws ClassCastException if the wrapped source holds anything but an IArray;
        // null passes the cast and comes back as null.
        return (IArray)m_wrapped.get();
    }

}
