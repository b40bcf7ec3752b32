/*
 * Wraps one condition as the node's only child, reachable by getOperand or by the child iterator.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.bool;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The negation of a condition.
 */
public class AENot extends AEBooleanExpr
{
    private final AEBooleanExpr m_operand;

    public AENot(AEBooleanExpr operand)
    {
        // adopt skips null, which would leave zero children and a null operand.
        m_operand = adopt(operand);
    }

    public AEBooleanExpr getOperand()
    {
        return m_operand;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
