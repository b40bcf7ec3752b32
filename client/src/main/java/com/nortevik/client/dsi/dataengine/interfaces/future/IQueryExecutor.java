/*
 * Declares a prepared query that exposes parameter metadata, parameter count and result columns.
 * startNewExecution creates an IExecution from a boxed row limit, which may be null, and a
 * parameter metadata list.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.ParameterMetadata;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.Closeable;
import java.util.List;

public interface IQueryExecutor extends Closeable {

    List<? extends ParameterMetadata> getMetadataForParameters() throws ErrorException;

    int getNumParams() throws ErrorException;

    List<? extends IColumn> getPrepareMetadata() throws ErrorException;

    IExecution startNewExecution(Long maxRows, List<? extends ParameterMetadata> metadata) throws ErrorException;

    void close();
}
