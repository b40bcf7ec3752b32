/*
 * Declares a callback that hands out parameter-set numbers and is told whether a set failed,
 * succeeded or was not executed.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.support.exceptions.ErrorException;

public interface IOutputConsumer {

    int getNextParameterSet() throws ErrorException;

    void notifyParameterSetFailed() throws ErrorException;

    void notifyParameterSetSucceeded() throws ErrorException;

    void notifyParameterSetNotExecuted() throws ErrorException;
}
