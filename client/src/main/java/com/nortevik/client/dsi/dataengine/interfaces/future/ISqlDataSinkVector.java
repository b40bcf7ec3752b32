/*
 * Declares lookup of an ISqlDataSink by column number, and IExecution inherits it.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.support.exceptions.ErrorException;

public interface ISqlDataSinkVector {

    ISqlDataSink getSqlDataSink(int columnNumber) throws ErrorException;
}
