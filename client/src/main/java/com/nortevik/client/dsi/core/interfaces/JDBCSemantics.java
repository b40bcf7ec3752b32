package com.nortevik.client.dsi.core.interfaces;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Both callbacks default to no-ops, so implementers override only the request boundaries they need
 * to act on.
 */
public interface JDBCSemantics {

    /**
     * Callback for JDBC beginRequest
     *
     * @param connection Connection the begining of the request is operating on.
     */
    default void beginRequest(final IConnection connection) throws ErrorException {
        // Does nothing by default
    }

    /**
     * Callback for JDBC endRequest
     *
     * @param connection Connection the end of the request is operating on.
     */
    default void endRequest(final IConnection connection) throws ErrorException {
        // Does nothing by default
    }
}
