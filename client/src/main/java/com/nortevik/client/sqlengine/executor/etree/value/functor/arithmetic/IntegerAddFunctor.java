package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.support.exceptions.ErrorException;

public class IntegerAddFunctor extends AbstractIntBinArithFunctor
{
    /**
     * <P> Constructor.
     * @param nullable Indicates if the column is nullable.
     */
    protected IntegerAddFunctor(boolean nullable) 
    {
        super(nullable);
    }

    @Override
    protected long calculate(long l, long r) throws ErrorException 
    {
        // For operands within INTEGER range the long sum cannot wrap: 2147483647 + 1 = 2147483648.
        return l + r;
    }
}
