/*
 * Computes unary minus for a SMALLINT operand. NULL maps to NULL; otherwise the negation is done
 * in int, so a result outside the short range can still be seen and checked.
 */
package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.exceptions.ErrorException;

public class SmallIntNegateFunctor implements IUnaryArithmeticFunctor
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
        
        // Get the SmallInt.
        int result = -w.getSmallInt();
        // For example, -(-32768) is 32768, which is above Short.MAX_VALUE, so it raises an
        // overflow error rather than being stored.
        if (result > Short.MAX_VALUE || result < Short.MIN_VALUE)
        {
            throw SQLEngineExceptionFactory.numArithOverflowException();
        }
        req.getData().setSmallInt(result);
        return false;
    }
}
