package com.nortevik.client.sqlengine.aeprocessor.aetree.bool;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExpr;
import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngineContext;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * LIKE: whether a value matches a pattern, optionally with an escape character.
 */
public class AELikePredicate extends AEBooleanExpr
{
    private final AEValueExpr m_leftOperand;

    private final AEValueExpr m_rightOperand;

    private final AEValueExpr m_escapeChar;

    /**
     * @param context the context of the data engine that builds the tree
     * @param escapeChar the escape character, or null
     */
    public AELikePredicate(
        SqlDataEngineContext context,
        AEValueExpr leftOperand,
        AEValueExpr rightOperand,
        AEValueExpr escapeChar)
    {
        m_leftOperand = adopt(leftOperand);
        m_rightOperand = adopt(rightOperand);
        m_escapeChar = adopt(escapeChar);
    }

    public AEValueExpr getLeftOperand()
    {
        return m_leftOperand;
    }

    public AEValueExpr getRightOperand()
    {
        return m_rightOperand;
    }

    /**
     * @return the escape character, or null
     */
    public AEValueExpr getEscapeChar()
    {
        return m_escapeChar;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
