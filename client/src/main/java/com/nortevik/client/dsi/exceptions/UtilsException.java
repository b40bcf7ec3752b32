package com.nortevik.client.dsi.exceptions;

/**
 * Base of the checked exceptions raised by DSI utilities (e.g. Variant conversions).
 */
public class UtilsException extends Exception
{
    private static final long serialVersionUID = -1208434925178163557L;
}
