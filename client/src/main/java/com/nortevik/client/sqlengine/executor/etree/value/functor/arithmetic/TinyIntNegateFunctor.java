/*
 * Computes unary minus for a TINYINT operand. NULL maps to NULL; otherwise the negation is done in
 * int and checked against the byte range before it is stored.
 */
package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.exceptions.ErrorException;

public class TinyIntNegateFunctor implements IUnaryArithmeticFunctor 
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
        
        int result = -w.getTinyInt();
        // For example, -(-128) is 128, which is above Byte.MAX_VALUE, so an overflow error is
        // thrown.
        if (result > Byte.MAX_VALUE || result < Byte.MIN_VALUE)
        {
            throw SQLEngineExceptionFactory.numArithOverflowException();
        }
        else
        {
            // The short cast cannot change a value that is already inside the byte range.
            req.getData().setTinyInt((short)result);
            return false;
        }
    }

}
