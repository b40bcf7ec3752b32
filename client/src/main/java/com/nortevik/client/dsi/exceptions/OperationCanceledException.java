package com.nortevik.client.dsi.exceptions;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Exception thrown when an operation was canceled (SQLSTATE HY008).
 */
public class OperationCanceledException extends ErrorException
{
    private static final long serialVersionUID = 7245367357519226140L;

    /**
     * @param componentId the component of the message key.
     * @param messageKey the message key.
     */
    public OperationCanceledException(int componentId, String messageKey)
    {
        super("HY008", componentId, messageKey);
    }
}
