/*
 * Completes the UUID sink by forwarding each checked or parsed UUID, or null, to a wrapped
 * ISqlDataSink. Checked conversion errors from the wrapped sink become unchecked exceptions.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.UUID;

public class GuidJDBCDataSinkAdapter extends GuidJDBCDataSink
{
    private final ISqlDataSink m_wrapped;

    public GuidJDBCDataSinkAdapter(ISqlDataSink wrapped, IWarningListener listener)
    {
        super(listener);
        // This check runs after super, so construction fails before any value can be forwarded to
        // a missing sink.
        if (wrapped == null) throw new NullPointerException();

        m_wrapped = wrapped;
    }

    protected final ISqlDataSink getWrapped()
    {
        return m_wrapped;
    }

    @Override
    protected void doSet(UUID value) throws ErrorException
    {
        // doSet may only throw ErrorException, so IncorrectTypeException and ConversionFailed from
        // the wrapped sink both leave as RuntimeException.
        try
        {
            m_wrapped.set(value);
        }
        catch (IncorrectTypeException ex)
        {
            throw new RuntimeException("Should never happen!", ex);
        }
        catch (ConversionFailed ex)
        {
            throw new RuntimeException("Should never happen!", ex);
        }
    }
}
