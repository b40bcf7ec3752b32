package com.nortevik.client.dsi.exceptions;

/**
 * Unchecked exception for an operation reached in a state where it is not valid (a logic error).
 */
public class InvalidOperationException extends DSIRuntimeException
{
    private static final long serialVersionUID = 4460337964417964383L;
}
