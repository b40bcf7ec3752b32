package com.nortevik.client.hivecommon.exceptions;

import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;

/**
 * An HTTP answer of the Thrift transport that may be retried (e.g. 503 or 429): its status code and the
 * Retry-After time the server asked for, which HttpRetrySettings.shouldRetry consumes.
 */
public class TEHttpRetryException extends TTransportException
{
    private static final long serialVersionUID = 1L;

    /** The HTTP status code. */
    public int errorCode;

    /** Seconds from the Retry-After header, or HttpRetrySettings.DEFAULT_UNSET_RETRY_AFTER_VAL. */
    public int retryAfterTime;

    public TEHttpRetryException(String message, int errorCode, int retryAfterTime)
    {
        super(message);
        this.errorCode = errorCode;
        this.retryAfterTime = retryAfterTime;
    }
}
