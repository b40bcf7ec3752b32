package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The grouping of the operand's rows (GROUP BY, or one group when a query aggregates without it): the grouping
 * expressions and the aggregation list, which holds the grouping expressions and the aggregate functions the query
 * computes per group.
 */
public class AEAggregate extends AEUnaryRelationalExpr
{
    private final AEValueExprList m_groupingList;

    private final AEValueExprList m_aggregationList;

    public AEAggregate(AERelationalExpr operand, AEValueExprList groupingList, AEValueExprList aggregationList)
    {
        super(operand, groupingList, aggregationList);
        m_groupingList = groupingList;
        m_aggregationList = aggregationList;
    }

    public AEValueExprList getGroupingList()
    {
        return m_groupingList;
    }

    public AEValueExprList getAggregationList()
    {
        return m_aggregationList;
    }

    public boolean hasGroupingList()
    {
        return 0 < m_groupingList.getNumChildren();
    }

    @Override
    public int getColumnCount()
    {
        return m_aggregationList.getNumChildren();
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
