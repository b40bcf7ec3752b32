package com.nortevik.client.sqlengine.aeprocessor.aetree.bool;

import com.nortevik.client.sqlengine.aeprocessor.aetree.AEComparisonType;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESubQuery;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngineContext;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A comparison with ALL or ANY of a subquery's values.
 */
public class AEQuantifiedComparison extends AEBooleanExpr
{
    /**
     * Whether the comparison must hold for all of the subquery's values or for any one.
     */
    public enum QuantifierType
    {
        ALL,
        ANY
    }

    private final AEValueExprList m_leftOperand;

    private final AESubQuery m_subQuery;

    private final AEComparisonType m_comparisonType;

    private final QuantifierType m_quantifierType;

    /**
     * @param context the context of the data engine that builds the tree
     */
    public AEQuantifiedComparison(
        SqlDataEngineContext context,
        AEValueExprList leftOperand,
        AESubQuery subQuery,
        AEComparisonType comparisonType,
        QuantifierType quantifierType)
    {
        m_leftOperand = adopt(leftOperand);
        m_subQuery = adopt(subQuery);
        m_comparisonType = comparisonType;
        m_quantifierType = quantifierType;
    }

    public AEValueExprList getLeftOperand()
    {
        return m_leftOperand;
    }

    public AESubQuery getSubQuery()
    {
        return m_subQuery;
    }

    public AEComparisonType getComparisonType()
    {
        return m_comparisonType;
    }

    public QuantifierType getQuantifierType()
    {
        return m_quantifierType;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
