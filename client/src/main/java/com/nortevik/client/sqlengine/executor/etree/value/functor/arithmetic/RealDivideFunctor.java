/*
 * Float division step for AbstractRealBinArithFunctor that rejects a zero divisor with a
 * division-by-zero error.
 */
package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.support.exceptions.ErrorException;

public class RealDivideFunctor extends AbstractRealBinArithFunctor
{

    @Override
    protected float calculate(float l, float r) throws ErrorException 
    {
        // Both 0.0f and -0.0f compare equal to 0, so either zero divisor throws.
        if (r == 0)
        {
            throw SQLEngineExceptionFactory.divByZeroException();
        }
        
        return l / r;
    }
}
