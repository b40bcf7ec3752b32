package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.dsi.dataengine.utilities.ParameterInputValue;
import com.nortevik.client.dsi.dataengine.utilities.ParameterMetadata;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * Runs one prepared SQL statement, as often as the JDBC layer asks (once per parameter set of a batch),
 * and holds the outcome of the last run.
 */
public interface IQueryExecutor {
    /** @return The metadata of the statement's parameter markers, in order (empty when it has none). */
    ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException;

    /**
     * Runs the statement once with the given values (one per parameter marker, in order; empty when it
     * has none); the outcome is then read from getResults(). Throws OperationCanceledException when
     * cancelExecute() stopped it, an ErrorException with the server's message when the server failed it.
     */
    void execute(ArrayList<ParameterInputValue> parameters, IWarningListener warningListener) throws ErrorException;

    /**
     * @return After execute, the outcomes of the last run in order (an IResultSet or an IRowCountResult
     *         each); before any run, a RESULT_SET describing the result columns when the engine can
     *         tell them without running the statement, else no items. Each getResultItr() call
     *         starts a new iteration over the same outcomes.
     */
    IResults getResults() throws ErrorException;

    /** Asks a running execute (on another thread) to stop; does nothing when none runs. */
    void cancelExecute();

    /** Frees the executor, closing the last run's results and server operation; closing again does nothing. */
    void close();
}
