package com.nortevik.client.sqlengine.aeprocessor.aetree.bool;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESubQuery;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngineContext;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * IN: whether the values are among those of a list or of a subquery's rows.
 */
public class AEInPredicate extends AEBooleanExpr
{
    private final AEValueExprList m_leftOperand;

    private final IAENode m_rightOperand;

    /**
     * @param context the context of the data engine that builds the tree
     * @param leftOperand the values looked for
     * @param valueList the values they are looked for in
     */
    public AEInPredicate(SqlDataEngineContext context, AEValueExprList leftOperand, AEValueExprList valueList)
    {
        m_leftOperand = adopt(leftOperand);
        m_rightOperand = adopt(valueList);
    }

    /**
     * @param context the context of the data engine that builds the tree
     * @param leftOperand the values looked for
     * @param subQuery the subquery whose rows they are looked for in
     */
    public AEInPredicate(SqlDataEngineContext context, AEValueExprList leftOperand, AESubQuery subQuery)
    {
        m_leftOperand = adopt(leftOperand);
        m_rightOperand = adopt(subQuery);
    }

    public AEValueExprList getLeftOperand()
    {
        return m_leftOperand;
    }

    /**
     * @return the value list (AEValueExprList) or the subquery (AESubQuery)
     */
    public IAENode getRightOperand()
    {
        return m_rightOperand;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
