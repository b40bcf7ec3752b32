package com.nortevik.client.dsi.exceptions;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Exception thrown when a SQL text cannot be parsed (SQLSTATE 42000).
 */
public class ParsingException extends ErrorException
{
    private static final long serialVersionUID = -6204858935366521453L;

    /**
     * @param componentId the component of the message key.
     * @param messageKey the message key.
     * @param messageParams the message parameters.
     */
    public ParsingException(int componentId, String messageKey, String[] messageParams)
    {
        super("42000", componentId, messageKey, messageParams);
    }
}
