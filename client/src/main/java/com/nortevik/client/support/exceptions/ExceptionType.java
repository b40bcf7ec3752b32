package com.nortevik.client.support.exceptions;

/**
 * Kind of SQLException an error becomes at the JDBC boundary (see ExceptionConverter).
 */
public enum ExceptionType
{
    DEFAULT,
    DATA,
    NON_TRANSIENT,
    NON_TRANSIENT_CONNECTION,
    FEATURE_NOT_IMPLEMENTED,
    CLIENT_INFO
}
