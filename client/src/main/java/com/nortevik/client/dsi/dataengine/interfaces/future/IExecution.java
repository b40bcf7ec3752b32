/*
 * Declares one run of a prepared query. Parameter values are written through data sinks, addBatch
 * and clearBatch manage queued sets, and execute takes an IOutputConsumer and returns IResults.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.dsi.dataengine.utilities.ParameterGeneratedValues;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.Closeable;

public interface IExecution extends Closeable, ISqlDataSourceVector, ISqlDataSinkVector {

    void addBatch() throws ErrorException;

    void clearBatch() throws ErrorException;

    void clearParameters() throws ErrorException;

    /**
     * This has the same signature as the method in ISqlDataSinkVector, so one implementation
     * satisfies both.
     */
    ISqlDataSink getSqlDataSink(int parameterNumber) throws ErrorException;

    IResults execute(ParameterGeneratedValues generatedColumnFetch, IOutputConsumer outputConsumer) throws ErrorException;

    void cancel();

    void close();
}
