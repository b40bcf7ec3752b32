package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A subquery of a predicate: whether it refers to columns of the enclosing query (correlated) and whether it is
 * the operand of EXISTS.
 */
public class AESubQuery extends AEUnaryRelationalExpr
{
    private final boolean m_isCorrelated;

    private final boolean m_isExists;

    public AESubQuery(AERelationalExpr operand, boolean isCorrelated, boolean isExists)
    {
        super(operand);
        m_isCorrelated = isCorrelated;
        m_isExists = isExists;
    }

    public boolean isCorrelated()
    {
        return m_isCorrelated;
    }

    public boolean isExists()
    {
        return m_isExists;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
