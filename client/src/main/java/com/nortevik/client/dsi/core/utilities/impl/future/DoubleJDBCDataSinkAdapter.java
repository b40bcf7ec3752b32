/*
 * Passes each Double, or null, that DoubleJDBCDataSink's setters produce straight to a wrapped
 * ISqlDataSink without changing it.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

public class DoubleJDBCDataSinkAdapter extends DoubleJDBCDataSink {
    private final ISqlDataSink m_wrapped;

    public DoubleJDBCDataSinkAdapter(ISqlDataSink wrapped, IWarningListener listener) {
        super(listener);

        if (wrapped == null) {
            throw new NullPointerException();
        }
        m_wrapped = wrapped;
    }

    protected final ISqlDataSink getWrapped() {
        return m_wrapped;
    }

    @Override
    protected void doSet(Double val) throws ErrorException {
        try {
            // doSet declares only ErrorException, so both checked conversion exceptions from the
            // wrapped sink are rethrown unchecked.
            getWrapped().set(val);
        } catch (IncorrectTypeException e) {
            throw new RuntimeException("Should never happen!", e);
        } catch (ConversionFailed e) {
            throw new RuntimeException("Should never happen!", e);
        }
    }
}
