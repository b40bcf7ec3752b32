package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A join of two relational expressions, on a condition unless it is a cross join.
 */
public class AEJoin extends AERelationalExpr
{
    /**
     * The kinds of joins, with their SQL keywords.
     */
    public enum AEJoinType
    {
        INNER_JOIN("INNER JOIN"),
        LEFT_OUTER_JOIN("LEFT OUTER JOIN"),
        RIGHT_OUTER_JOIN("RIGHT OUTER JOIN"),
        FULL_OUTER_JOIN("FULL OUTER JOIN"),
        CROSS_JOIN("CROSS JOIN");

        private final String m_keywords;

        AEJoinType(String keywords)
        {
            m_keywords = keywords;
        }

        public String getKeywords()
        {
            return m_keywords;
        }
    }

    private final AERelationalExpr m_leftOperand;

    private final AERelationalExpr m_rightOperand;

    private final AEJoinType m_joinType;

    private final AEBooleanExpr m_joinCondition;

    /**
     * @param joinCondition the condition, null for a cross join
     */
    public AEJoin(
        AERelationalExpr leftOperand,
        AERelationalExpr rightOperand,
        AEJoinType joinType,
        AEBooleanExpr joinCondition)
    {
        m_leftOperand = adopt(leftOperand);
        m_rightOperand = adopt(rightOperand);
        m_joinType = joinType;
        m_joinCondition = adopt(joinCondition);
    }

    public AERelationalExpr getLeftOperand()
    {
        return m_leftOperand;
    }

    public AERelationalExpr getRightOperand()
    {
        return m_rightOperand;
    }

    public AEJoinType getJoinType()
    {
        return m_joinType;
    }

    /**
     * @return the condition, or null for a cross join
     */
    public AEBooleanExpr getJoinCondition()
    {
        return m_joinCondition;
    }

    @Override
    public int getColumnCount()
    {
        return m_leftOperand.getColumnCount() + m_rightOperand.getColumnCount();
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
