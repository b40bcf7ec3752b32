/*
 * Wraps the relational expression that yields a query's rows as a statement node: the constructor
 * adopts the operand as this node's child, getOperand hands it to later stages, and acceptVisitor
 * dispatches to the visitor's overload for queries.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.statement;

import com.nortevik.client.sqlengine.aeprocessor.aetree.AENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AERelationalExpr;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A query: the relational expression whose rows are the result.
 */
public class AEQuery extends AENode implements IAEStatement
{
    private final AERelationalExpr m_operand;

    public AEQuery(AERelationalExpr operand)
    {
        m_operand = adopt(operand);
    }

    public AERelationalExpr getOperand()
    {
        return m_operand;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
