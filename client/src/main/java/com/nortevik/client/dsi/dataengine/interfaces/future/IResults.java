/*
 * Declares a closeable sequence of ExecutionResult values. hasNext returns a boxed Boolean, and
 * next takes an IOutputConsumer.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.dsi.dataengine.utilities.ExecutionResult;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.Closeable;

public interface IResults extends Closeable {

    Boolean hasNext() throws ErrorException;

    ExecutionResult next(IOutputConsumer outputConsumer) throws ErrorException;

    void close();
}
