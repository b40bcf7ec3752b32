package com.nortevik.client.dsi.exceptions.future;

/**
 * Exception thrown by a data sink or source for a conversion it does not support.
 */
public class UnsupportedException extends Exception
{
    private static final long serialVersionUID = 2836297170186574516L;
}
