/*
 * Applies unary minus to a TIMESTAMP through DateTimeFunctorUtil.negateTimestamp, giving NULL for
 * a NULL operand.
 */
package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Timestamp;

public class TimestampNegateFunctor implements IUnaryArithmeticFunctor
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
        
        // Get the timestamp.
        Timestamp ts = w.getTimestamp();
        // Unlike the timestamp arithmetic functors, the negated value is stored as returned, with
        // no precision conversion and no conversion check.
        ts = DateTimeFunctorUtil.negateTimestamp(ts);
        req.getData().setTimestamp(ts);
        return false;
    }
}
