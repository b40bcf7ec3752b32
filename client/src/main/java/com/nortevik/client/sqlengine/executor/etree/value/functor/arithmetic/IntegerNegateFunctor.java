/*
 * Computes unary minus for an integer operand. A NULL operand gives a NULL result; otherwise the
 * negated value is checked against the 32-bit int bounds before it is stored.
 */
package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.exceptions.ErrorException;

public class IntegerNegateFunctor implements IUnaryArithmeticFunctor
{

    @Override
    public boolean execute(ETDataRequest req, ISqlDataWrapper w) throws ErrorException
    { 
        // Process NULL.
        if (w.isNull()) 
        {
            req.getData().setNull();
            return false;   
        }
        
        // Get the Integer.
        long result = -w.getInteger();
        // A negated value such as 2147483648 exceeds Integer.MAX_VALUE, so it raises an overflow
        // error instead of being stored.
        if(result > Integer.MAX_VALUE || result < Integer.MIN_VALUE)
        {
            throw SQLEngineExceptionFactory.numArithOverflowException();
        }
        req.getData().setInteger(result);
        return false;
    }
}
