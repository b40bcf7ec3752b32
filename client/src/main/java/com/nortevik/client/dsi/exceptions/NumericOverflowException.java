package com.nortevik.client.dsi.exceptions;

import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Exception thrown when a numeric value does not fit the type it is converted to.
 */
public class NumericOverflowException extends ErrorException
{
    private static final long serialVersionUID = -3557016939536232217L;

    /**
     * @param componentId the component of the message key.
     * @param messageKey the message key.
     * @param messageParams the message parameters.
     */
    public NumericOverflowException(int componentId, String messageKey, String[] messageParams)
    {
        super(DiagState.DIAG_NUM_VAL_OUT_OF_RANGE, componentId, messageKey, messageParams);
    }
}
