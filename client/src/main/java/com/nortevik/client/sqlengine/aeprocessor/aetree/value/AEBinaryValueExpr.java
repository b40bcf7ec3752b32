package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.metadatautil.AECoercionColumnInfo;
import com.nortevik.client.sqlengine.dsiext.dataengine.ICoercionHandler;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * An arithmetic operation on two values; its metadata comes from the coercion handler.
 */
public abstract class AEBinaryValueExpr extends AEValueExpr
{
    protected final ICoercionHandler m_coercionHandler;

    private final AEValueExpr m_leftOperand;

    private final AEValueExpr m_rightOperand;

    protected AEBinaryValueExpr(AEValueExpr leftOperand, AEValueExpr rightOperand, ICoercionHandler coercionHandler)
    {
        m_leftOperand = adopt(leftOperand);
        m_rightOperand = adopt(rightOperand);
        m_coercionHandler = coercionHandler;
    }

    /**
     * A copy of the node: copies of its operands and of its metadata.
     */
    protected AEBinaryValueExpr(AEBinaryValueExpr node)
    {
        this(node.m_leftOperand.copy(), node.m_rightOperand.copy(), node.m_coercionHandler);
        m_colMetadata = createColumnMetadata(node.getColumn());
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
    public boolean isEquivalent(IAENode node)
    {
        return this == node || (null != node && getClass() == node.getClass()
            && m_leftOperand.isEquivalent(((AEBinaryValueExpr) node).m_leftOperand)
            && m_rightOperand.isEquivalent(((AEBinaryValueExpr) node).m_rightOperand));
    }

    /**
     * Sets the metadata of the result: by default that of addition, subtraction and multiplication.
     */
    protected void initializeMetadata() throws ErrorException
    {
        m_colMetadata = m_coercionHandler.coerceArithmeticColumns(
            new AECoercionColumnInfo(m_leftOperand), new AECoercionColumnInfo(m_rightOperand));
    }
}
