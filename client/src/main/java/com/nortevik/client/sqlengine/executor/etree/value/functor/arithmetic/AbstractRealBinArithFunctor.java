/*
 * Computes REAL results of binary arithmetic. The base execute gives NULL for a NULL operand and
 * otherwise calls setResult, which applies calculate to the two floats and stores the result.
 */
package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Base of the binary arithmetic functors of REAL results; a finite operation whose result is infinite overflows.
 */
public abstract class AbstractRealBinArithFunctor extends AbstractBinArithFunctor
{
    protected AbstractRealBinArithFunctor()
    {
        super(true);
    }

    @Override
    protected void setResult(ETDataRequest req, ISqlDataWrapper l, ISqlDataWrapper r) throws ErrorException
    {
        float left = l.getReal();
        float right = r.getReal();
        float result = calculate(left, right);
        // Only infinity from finite operands overflows: 3e38f + 3e38f throws, while an infinite
        // result from an infinite operand is stored, and so is NaN.
        if (Float.isInfinite(result) && !Float.isInfinite(left) && !Float.isInfinite(right))
        {
            throw SQLEngineExceptionFactory.numArithOverflowException();
        }
        req.getData().setReal(result);
    }

    protected abstract float calculate(float l, float r) throws ErrorException;
}
