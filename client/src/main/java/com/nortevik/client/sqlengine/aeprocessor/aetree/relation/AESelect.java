/*
 * Filters the operand's rows by one condition. The condition is kept for getSelectCondition and is
 * also handed to the base constructor along with the operand.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The rows of the operand that meet a condition (WHERE, or HAVING above an aggregation).
 */
public class AESelect extends AEUnaryRelationalExpr
{
    private final AEBooleanExpr m_selectCondition;

    public AESelect(AERelationalExpr operand, AEBooleanExpr selectCondition)
    {
        // The operand is passed before the condition, in line with the rule that relational
        // children come first.
        super(operand, selectCondition);
        m_selectCondition = selectCondition;
    }

    public AEBooleanExpr getSelectCondition()
    {
        return m_selectCondition;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
