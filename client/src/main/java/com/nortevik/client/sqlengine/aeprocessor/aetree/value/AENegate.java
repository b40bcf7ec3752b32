/*
 * Negates one value expression: the node takes a copy of the operand's metadata as its own, so it
 * keeps the operand's type, and copy rebuilds the node over a deep copy of the operand.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The negation (unary minus) of a value, of the value's type.
 */
public class AENegate extends AEValueExpr
{
    private final AEValueExpr m_operand;

    public AENegate(AEValueExpr operand)
    {
        m_operand = adopt(operand);
        m_colMetadata = createColumnMetadata(operand.getColumn());
    }

    public AEValueExpr getOperand()
    {
        return m_operand;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public AENegate copy()
    {
        return new AENegate(m_operand.copy());
    }
}
