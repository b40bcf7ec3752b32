package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.support.exceptions.ErrorException;

public class SmallIntAddFunctor extends AbstractSmallIntBinArithFunctor
{
    /**
     * <P> Constructor.
     * @param nullable Indicates if the column is nullable.
     */
    public SmallIntAddFunctor(boolean nullable) 
    {
        super(nullable);
    }

    @Override
    protected int calculate(int l, int r) throws ErrorException 
    {
        // Int arithmetic cannot wrap for SMALLINT operands: 32767 + 32767 = 65534.
        return l + r;
    }
}
