package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.support.exceptions.ErrorException;

public class TinyIntDivideFunctor extends AbstractTinyIntBinArithFunctor
{
    /**
     * <P> Constructor.
     * @param nullable Indicates if the column is nullable.
     */
    protected TinyIntDivideFunctor(boolean nullable) 
    {
        super(nullable);
    }

    /**
     * Division truncates toward zero (-7 / 2 = -3). Note that -128 / -1 = 128 fits a short but
     * exceeds Byte.MAX_VALUE, so the cast below keeps it intact for the range check.
     */
    @Override
    protected short calculate(short l, short r) throws ErrorException 
    {
        // Check to see if the second operand is zero -- SQL errors immediately
        // in this case (if the operation is being done).
        if (r == 0)
        {
            throw SQLEngineExceptionFactory.divByZeroException();
        }
        // The cast to short is not necessary because the superclass bounds
        // checks the result; however, an explicit cast is required because the
        // compiler won't let an integer be returned from a method that returns
        // a short.
        return (short)(l / r);
    }
}
