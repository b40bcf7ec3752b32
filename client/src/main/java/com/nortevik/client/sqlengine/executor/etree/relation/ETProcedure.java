package com.nortevik.client.sqlengine.executor.etree.relation;

import com.nortevik.client.dsi.dataengine.utilities.ExecutionResult;
import com.nortevik.client.sqlengine.dsiext.dataengine.StoredProcedure;

/**
 * The rows of a stored procedure call: the current result of the procedure the data engine opened.
 */
public abstract class ETProcedure extends ETRelationalExpr
{
    /**
     * @param referencedColumns which columns of the result the rest of the tree reads
     */
    protected ETProcedure(boolean[] referencedColumns)
    {
        super(referencedColumns);
    }

    /**
     * @return the current result (a result set or a row count), or null when the procedure has none left
     */
    public abstract ExecutionResult getCurrentResult();

    public abstract StoredProcedure getProcedure();
}
