/*
 * Models multiplying two value expressions: the constructor adopts both operands, then asks the
 * coercion handler for the result's metadata, while copy duplicates the operands and metadata.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.dsiext.dataengine.ICoercionHandler;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The multiplication of two values.
 */
public class AEMultiply extends AEBinaryValueExpr
{
    public AEMultiply(ICoercionHandler coercionHandler, AEValueExpr leftOp, AEValueExpr rightOp) throws ErrorException
    {
        super(leftOp, rightOp, coercionHandler);
        // Must follow super, which sets the operands the handler reads; with
        // DefaultCoercionHandler, INTEGER times SMALLINT gives INTEGER.
        initializeMetadata();
    }

    protected AEMultiply(AEMultiply node)
    {
        super(node);
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public AEMultiply copy()
    {
        return new AEMultiply(this);
    }
}
