/*
 * Supplies get() by casting the wrapped source's value to BigDecimal and passing it through
 * returnObject. All the other getters come from DecimalJDBCDataSource.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;

/**
 * An adapter over an ISqlDataSource holding a BigDecimal value.
 */
public class DecimalJDBCDataSourceAdapter extends DecimalJDBCDataSource {
    private final ISqlDataSource m_wrapped;

    public DecimalJDBCDataSourceAdapter(ISqlDataSource wrapped, IWarningListener listener) {
        super(listener);
        if (wrapped == null) {
            throw new NullPointerException();
        }
        m_wrapped = wrapped;
    }

    protected final ISqlDataSource getWrapped() {
        return m_wrapped;
    }

    @Override
    public BigDecimal get() throws ErrorException {
        // A non-BigDecimal value fails the cast with ClassCastException; null passes the cast
        // unchanged.
        return returnObject((BigDecimal) getWrapped().get());
    }

}
