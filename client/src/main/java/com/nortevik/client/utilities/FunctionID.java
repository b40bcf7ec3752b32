package com.nortevik.client.utilities;

/**
 * Identifies the JDBC function during which warnings are posted to a warning listener.
 */
public enum FunctionID
{
    CONNECTION_SET_PROPERTY
}
