/*
 * Concrete BIT/BOOLEAN source that reads its Boolean from a wrapped ISqlDataSource.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

public class BitBooleanJDBCDataSourceAdapter extends BitBooleanJDBCDataSource {
    private final ISqlDataSource m_wrapped;

    public BitBooleanJDBCDataSourceAdapter(ISqlDataSource wrapped, IWarningListener warningListener) {
        super(warningListener);
        // Rejecting null here lets get use the field directly.
        if (wrapped == null) {
            throw new NullPointerException();
        }
        m_wrapped = wrapped;
    }

    protected final ISqlDataSource getWrapped() {
        return m_wrapped;
    }

    @Override
    public Boolean get() throws ErrorException {
        // The cast throws ClassCastException if the wrapped value is not a Boolean; the result
        // goes through returnObject before it is returned.
        return returnObject((Boolean)m_wrapped.get());
    }

}
