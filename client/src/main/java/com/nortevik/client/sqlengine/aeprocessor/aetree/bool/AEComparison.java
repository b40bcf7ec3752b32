/*
 * Holds a comparison operator and its two value operands. Both operands become children in
 * left-then-right order, and acceptVisitor hands the node to the visitor's AEComparison overload.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.bool;

import com.nortevik.client.sqlengine.aeprocessor.aetree.AEComparisonType;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The comparison of two values.
 */
public class AEComparison extends AEBooleanExpr
{
    private final AEComparisonType m_comparisonType;

    private final AEValueExpr m_leftOperand;

    private final AEValueExpr m_rightOperand;

    public AEComparison(AEComparisonType comparisonType, AEValueExpr leftOperand, AEValueExpr rightOperand)
    {
        // The comparison type is stored as data, not adopted, so it never appears among the
        // children.
        m_comparisonType = comparisonType;
        m_leftOperand = adopt(leftOperand);
        m_rightOperand = adopt(rightOperand);
    }

    public AEComparisonType getComparisonType()
    {
        return m_comparisonType;
    }

    public AEValueExpr getLeftOperand()
    {
        return m_leftOperand;
    }

    public AEValueExpr getRightOperand()
    {
        return m_rightOperand;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        // Passing this with its static type selects the AEComparison overload at compile time.
        return visitor.visit(this);
    }
}
