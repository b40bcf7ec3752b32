package com.nortevik.client.hivecommon;

/**
 * The Enum TransportMode.
 */
public enum TransportMode
{
    /** Binary transport. */
    BINARY,

    /** SASL transport. */
    SASL,

    /** HTTP transport. */
    HTTP
}
