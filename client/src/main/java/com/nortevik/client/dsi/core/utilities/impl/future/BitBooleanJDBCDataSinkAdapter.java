/*
 * Concrete BIT/BOOLEAN sink that passes each converted Boolean, or null, to a wrapped ISqlDataSink
 * set once in the constructor.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

public class BitBooleanJDBCDataSinkAdapter extends BitBooleanJDBCDataSink {
    private final ISqlDataSink m_wrapped;

    public BitBooleanJDBCDataSinkAdapter(ISqlDataSink wrapped, IWarningListener warningListener) {
        super(warningListener);
        // Null is rejected after super runs, so doSet never has to check the field.
        if (wrapped == null) {
            throw new NullPointerException();
        }
        m_wrapped = wrapped;
    }

    protected final ISqlDataSink getWrapped() {
        return m_wrapped;
    }

    protected void doSet(Boolean value) throws ErrorException {
        try {
            // IncorrectTypeException and ConversionFailed are rethrown as RuntimeException because
            // doSet may only declare ErrorException.
            m_wrapped.set(value);
        } catch (IncorrectTypeException e) {
            throw new RuntimeException("Should never happen!", e);
        } catch (ConversionFailed e) {
            throw new RuntimeException("Should never happen!", e);
        }
    }

}
