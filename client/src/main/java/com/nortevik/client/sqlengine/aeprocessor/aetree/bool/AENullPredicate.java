/*
 * Tests a list of values for NULL; the list is the node's single child and a node in its own
 * right.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.bool;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * IS NULL: whether the values are all NULL.
 */
public class AENullPredicate extends AEBooleanExpr
{
    private final AEValueExprList m_operand;

    public AENullPredicate(AEValueExprList operand)
    {
        m_operand = adopt(operand);
    }

    public AEValueExprList getOperand()
    {
        return m_operand;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        // The visitor handles the operand by visiting the list node, which goes to the
        // visit(AEValueExprList) overload.
        return visitor.visit(this);
    }
}
