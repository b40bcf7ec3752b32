/*
 * Counts rows with no operand: the result is a BIGINT of length 8, set once in the constructor,
 * and any two such nodes are equivalent, so copy simply builds a new node.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;

/**
 * COUNT(*): the number of rows, a BIGINT.
 */
public class AECountStarAggrFn extends AEAggrFn
{
    public AECountStarAggrFn()
    {
        super(AggrFnId.COUNT, AggrFnQuantifier.ALL);
        m_colMetadata = createColumnMetadata(Types.BIGINT, 8);
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public boolean isEquivalent(IAENode node)
    {
        // There is no operand or quantifier to compare, so the class alone decides.
        return node instanceof AECountStarAggrFn;
    }

    @Override
    public AECountStarAggrFn copy()
    {
        return new AECountStarAggrFn();
    }
}
