/*
 * Adds nothing to its base but its own dispatch; the operands and their order come from
 * AEBinaryBooleanExpr.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.bool;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The OR of two conditions.
 */
public class AEOr extends AEBinaryBooleanExpr
{
    public AEOr(AEBooleanExpr leftOperand, AEBooleanExpr rightOperand)
    {
        super(leftOperand, rightOperand);
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        // This override belongs here, not in the base class, because the overload is chosen by the
        // static type of this.
        return visitor.visit(this);
    }
}
