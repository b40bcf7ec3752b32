/*
 * An expression-tree node for dividing one value expression by another. The coercion handler sets
 * the result column metadata from both operands when the node is built. Copying deep-copies both
 * operands and clones the existing metadata instead of recomputing it. Equivalence compares left
 * with left and right with right.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.metadatautil.AECoercionColumnInfo;
import com.nortevik.client.sqlengine.dsiext.dataengine.ICoercionHandler;
import com.nortevik.client.support.exceptions.ErrorException;

public class AEDivide extends AEBinaryValueExpr
{
    public AEDivide(ICoercionHandler coercionHandler, AEValueExpr leftOp,
                    AEValueExpr rightOp) throws ErrorException
    {
        super(leftOp, rightOp, coercionHandler);
        // Must run after super, because the handler reads both operands through the getters.
        initializeMetadata();
    }

    protected AEDivide(AEDivide node)
    {
        // Operands are deep-copied so the copy shares no subtree with the source node, while the
        // coercion handler is shared.
        super(node.getLeftOperand().copy(), node.getRightOperand().copy(),
              node.m_coercionHandler);
        // The metadata is cloned from the source column instead of being coerced again.
        m_colMetadata = AEValueExpr.createColumnMetadata(node.getColumn());
    }

    /////////////////////////////////////////////////////////////////
    // AEValueExpr

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor)
    throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public boolean isEquivalent(IAENode node)
    {
        if (node == this)
        {
            return true;
        }
        if (!(node instanceof AEDivide))
        {
            return false;
        }

        AEDivide o = (AEDivide) node;

        // Operand order matters, so a/b is not equivalent to b/a.
        return getLeftOperand().isEquivalent(o.getLeftOperand()) &&
               getRightOperand().isEquivalent(o.getRightOperand());
    }

    @Override
    public AEDivide copy()
    {
        return new AEDivide(this);
    }

    @Override
    protected void initializeMetadata() throws ErrorException
    {
        // The metadata depends on the type coercion of both operands.
        m_colMetadata = m_coercionHandler.coerceDivisionColumns(
                            new AECoercionColumnInfo(getLeftOperand()),
                            new AECoercionColumnInfo(getRightOperand())
                        );
    }
}
