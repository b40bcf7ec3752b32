package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.support.exceptions.ErrorException;

public class IntegerDivideFunctor extends AbstractIntBinArithFunctor
{
    /**
     * <P> Constructor.
     * @param nullable Indicates if the column is nullable.
     */
    protected IntegerDivideFunctor(boolean nullable) 
    {
        super(nullable);
    }

    @Override
    protected long calculate(long l, long r) throws ErrorException 
    {
        // Check to see if the second operand is zero -- SQL errors immediately
        // in this case (if the operation is being done).
        if (r == 0)
        {
            throw SQLEngineExceptionFactory.divByZeroException();
        }
        // Long division truncates toward zero, so 7 / 2 = 3 and -7 / 2 = -3. The zero check above
        // must come first, because Java throws ArithmeticException when dividing by zero.
        return (l / r);
    }
}
