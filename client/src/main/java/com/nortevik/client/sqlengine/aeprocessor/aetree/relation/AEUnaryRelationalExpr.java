package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;

/**
 * An operation on the rows of one relational expression, its operand; it has the operand's columns unless it says
 * otherwise. Its children are the operand and the node's own expressions.
 */
public abstract class AEUnaryRelationalExpr extends AERelationalExpr
{
    private final AERelationalExpr m_operand;

    protected AEUnaryRelationalExpr(AERelationalExpr operand, IAENode... expressions)
    {
        m_operand = adopt(operand);
        for (IAENode expression : expressions)
        {
            adopt(expression);
        }
    }

    public AERelationalExpr getOperand()
    {
        return m_operand;
    }

    @Override
    public int getColumnCount()
    {
        return m_operand.getColumnCount();
    }
}
