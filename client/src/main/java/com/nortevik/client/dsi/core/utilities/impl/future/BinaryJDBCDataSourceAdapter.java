/*
 * Concrete binary source over a wrapped ISqlDataSource. Byte values come from the wrapped get.
 * Streams are taken from the wrapped source when it can supply one, and are otherwise built from
 * those bytes by the base class.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.InputStream;

public class BinaryJDBCDataSourceAdapter extends BinaryJDBCDataSource {
    private final ISqlDataSource m_wrapped;

    public BinaryJDBCDataSourceAdapter(ISqlDataSource wrapped, IWarningListener warningListener) {
        super(warningListener);
        if (wrapped == null) {
            throw new NullPointerException();
        }
        m_wrapped = wrapped;
    }

    protected final ISqlDataSource getWrapped() {
        return m_wrapped;
    }

    @Override
    public byte[] get() throws ErrorException {
        // The cast throws ClassCastException if the wrapped value is not a byte array.
        return returnObject((byte[])m_wrapped.get());
    }

    @Override
    public InputStream getAsInputStream() throws ErrorException {
        InputStream result = null;
        try {
            // The wrapped stream is tried first; if the wrapped source reports
            // IncorrectTypeException or ConversionFailed, super builds a ByteArrayInputStream from
            // get instead. ErrorException is not caught and reaches the caller.
            result = returnObject(m_wrapped.getAsInputStream());
        } catch (IncorrectTypeException e) {
            result = super.getAsInputStream();
        } catch (ConversionFailed e) {
            result = super.getAsInputStream();
        }
        return result;
    }
}
