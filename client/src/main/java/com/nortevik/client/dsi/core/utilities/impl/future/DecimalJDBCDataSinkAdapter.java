/*
 * Forwards each BigDecimal that DecimalJDBCDataSink has already checked and scaled, or a null, to
 * a wrapped ISqlDataSink. Because of this, precision and scale handling is done before the value
 * reaches that sink.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;

/**
 * An adapt-from-DECIMAL type for stringing implementations together.
 */
public class DecimalJDBCDataSinkAdapter extends DecimalJDBCDataSink {
    private final ISqlDataSink m_wrapped;

    public DecimalJDBCDataSinkAdapter(ISqlDataSink wrapped, TypeMetadata metadata,
            IWarningListener listener) {
        super(listener, metadata);

        if (wrapped == null) {
            throw new NullPointerException();
        }
        m_wrapped = wrapped;
    }

    protected final ISqlDataSink getWrapped() {
        return m_wrapped;
    }

    @Override
    protected void doSet(BigDecimal x) throws ErrorException, ConversionFailed {
        try {
            // IncorrectTypeException from the wrapped sink is rethrown unchecked, while
            // ConversionFailed and ErrorException propagate as declared.
            getWrapped().set(x);
        } catch (IncorrectTypeException e) {
            throw new RuntimeException("Should never happen!", e);
        }
    }
}
