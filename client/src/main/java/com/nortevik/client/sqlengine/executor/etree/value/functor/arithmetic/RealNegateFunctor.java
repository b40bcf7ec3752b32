/*
 * Computes unary minus for a real operand, giving NULL for a NULL operand. Negating a floating
 * value only flips its sign, so no overflow check is needed.
 */
package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.exceptions.ErrorException;

public class RealNegateFunctor implements IUnaryArithmeticFunctor
{

    @Override
    public boolean execute(ETDataRequest req,
                    ISqlDataWrapper w) throws ErrorException 
    {
        // Process NULL.
        if (w.isNull()) 
        {
            req.getData().setNull();
        }
        else
        {
            req.getData().setReal(-w.getReal());
        }
        // Both paths return false.
        return false;
    }
}
