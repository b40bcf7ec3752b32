/*
 * Adds two value expressions: the coercion handler works out the result's metadata from both
 * operands' metadata, while copy takes the operand and metadata copies made by the base and does
 * not coerce again.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.dsiext.dataengine.ICoercionHandler;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The addition of two values.
 */
public class AEAdd extends AEBinaryValueExpr
{
    public AEAdd(ICoercionHandler coercionHandler, AEValueExpr leftOp, AEValueExpr rightOp) throws ErrorException
    {
        super(leftOp, rightOp, coercionHandler);
        // Runs after the base has set both operands, whose metadata it reads.
        initializeMetadata();
    }

    protected AEAdd(AEAdd node)
    {
        super(node);
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public AEAdd copy()
    {
        return new AEAdd(this);
    }
}
