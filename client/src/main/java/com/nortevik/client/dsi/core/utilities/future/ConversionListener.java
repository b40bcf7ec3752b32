package com.nortevik.client.dsi.core.utilities.future;

import com.nortevik.client.support.conv.ConversionResult;

/**
 * Receives the outcome of one conversion of a JDBC data sink or source (see {@link NonTrivialJDBCConversions}):
 * a conversion result read as success, fractional truncation (the value was cut) or overflow (it does not fit).
 */
public class ConversionListener extends ConversionResult {
    /** The outcome of a conversion as the data sinks and sources act on it. */
    public enum Status {
        SUCCESS,
        FRACTIONAL_TRUNCATION,
        OVERFLOW
    }

    public Status getStatus() {
        switch (getState()) {
            case SUCCESS:
                return Status.SUCCESS;
            case FRAC_TRUNCATION_ROUNDED_DOWN:
            case FRAC_TRUNCATION_ROUNDED_UP:
                return Status.FRACTIONAL_TRUNCATION;
            default:
                return Status.OVERFLOW;
        }
    }
}
