/*
 * Marks the operand for duplicate removal and has no fields of its own.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The distinct rows of the operand (SELECT DISTINCT).
 */
public class AEDistinct extends AEUnaryRelationalExpr
{
    public AEDistinct(AERelationalExpr operand)
    {
        // Only the operand goes to the base constructor; no expression list goes with it.
        super(operand);
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
