package com.nortevik.client.sqlengine.executor.etree.statement;

import com.nortevik.client.sqlengine.executor.etree.value.ETParameter;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Map;

/**
 * A statement whose result is a row count (DML, DDL), executed once or in batches.
 */
public abstract class RowCountStatement extends AbstractETStatement
{
    /**
     * @param parameters the parameters bound to the statement, by 1-based index
     */
    protected RowCountStatement(Map<Integer, ETParameter> parameters)
    {
        super(parameters);
    }

    public abstract void execute() throws ErrorException;

    public abstract void close();

    /**
     * @return the number of rows the statement changed, -1 if not known
     */
    public abstract long getRowCount() throws ErrorException;

    public abstract void startBatch() throws ErrorException;

    public abstract void endBatch() throws ErrorException;
}
