/*
 * Declares a closeable cursor over the outcomes of a batch: next yields ROWCOUNT, ERROR or
 * NO_MORE_RESULTS, and row counts and errors are read through separate getters.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.support.exceptions.ErrorException;

import java.io.Closeable;

public interface IBatchResult extends Closeable {

    public enum ResultType {
        ROWCOUNT,
        ERROR,
        NO_MORE_RESULTS
    };

    public ResultType next() throws ErrorException;

    public Long getRowCount() throws ErrorException;

    public ErrorException getError() throws ErrorException;

    void close();
}
