package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.sqlengine.aeprocessor.aetree.AENode;

/**
 * A relational expression of the AE tree: a table, a join, or an operation on the rows of another relational
 * expression.
 */
public abstract class AERelationalExpr extends AENode
{
    /**
     * @return the number of columns of the rows
     */
    public abstract int getColumnCount();
}
