package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * The operand's rows in an order (ORDER BY): sort keys, each an expression or the ordinal of a result column, with
 * its direction as written.
 */
public class AESort extends AEUnaryRelationalExpr
{
    private final AEValueExprList m_sortKeys;

    private final List<Boolean> m_ascending;

    /**
     * @param ascending per key: TRUE for ASC, FALSE for DESC, null when not written
     */
    public AESort(AERelationalExpr operand, AEValueExprList sortKeys, List<Boolean> ascending)
    {
        super(operand, sortKeys);
        m_sortKeys = sortKeys;
        m_ascending = new ArrayList<Boolean>(ascending);
    }

    public AEValueExprList getSortKeys()
    {
        return m_sortKeys;
    }

    /**
     * @return TRUE for ASC, FALSE for DESC, null when not written
     */
    public Boolean isAscending(int index)
    {
        return m_ascending.get(index);
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
