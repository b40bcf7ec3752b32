package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Base of the sinks of a numeric type whose values are of class T: the setters end in {@link #doSet}.
 */
public abstract class NumberJDBCDataSink<T extends Number> extends ConvertingJDBCDataSink {
    /**
     * Subclasses fix T to the class their doSet accepts, and the listener receives their
     * conversion warnings.
     */
    protected NumberJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    /** Sets the value, already of the sink's type; null for NULL. */
    protected abstract void doSet(T value) throws ErrorException, ConversionFailed;
}
