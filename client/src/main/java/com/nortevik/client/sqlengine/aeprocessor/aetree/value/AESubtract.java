/*
 * Models subtracting one value expression from another: the handler's arithmetic coercion, the
 * same rule used for multiplication, gives the metadata, and copy goes through the copy
 * constructor.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.dsiext.dataengine.ICoercionHandler;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The subtraction of two values.
 */
public class AESubtract extends AEBinaryValueExpr
{
    public AESubtract(ICoercionHandler coercionHandler, AEValueExpr leftOp, AEValueExpr rightOp) throws ErrorException
    {
        super(leftOp, rightOp, coercionHandler);
        // Needs the operands that super sets; with DefaultCoercionHandler, a DATE minus an INTEGER
        // stays a DATE.
        initializeMetadata();
    }

    protected AESubtract(AESubtract node)
    {
        super(node);
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public AESubtract copy()
    {
        return new AESubtract(this);
    }
}
