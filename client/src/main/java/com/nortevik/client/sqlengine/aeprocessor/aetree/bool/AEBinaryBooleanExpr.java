/*
 * Holds the two operands of a binary logical node such as AEOr and adopts them as children.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.bool;

/**
 * A logical operation on two conditions.
 */
public abstract class AEBinaryBooleanExpr extends AEBooleanExpr
{
    private final AEBooleanExpr m_leftOperand;

    private final AEBooleanExpr m_rightOperand;

    protected AEBinaryBooleanExpr(AEBooleanExpr leftOperand, AEBooleanExpr rightOperand)
    {
        // Left is adopted before right, so getChildItr yields left first; adopt skips a null
        // operand.
        m_leftOperand = adopt(leftOperand);
        m_rightOperand = adopt(rightOperand);
    }

    public AEBooleanExpr getLeftOperand()
    {
        return m_leftOperand;
    }

    public AEBooleanExpr getRightOperand()
    {
        return m_rightOperand;
    }
}
