package com.nortevik.client.sqlengine.dsiext.dataengine;

/**
 * Subclasses report whether more clauses fit and supply the result.
 */
public abstract class BooleanExprHandler {
    /**
     * Whether the handler can accept further clauses.
     */
    public abstract boolean canHandleMoreClauses();

    /** Take the result from the boolean handler */
    abstract public DSIExtJResultSet takeResult();
}
