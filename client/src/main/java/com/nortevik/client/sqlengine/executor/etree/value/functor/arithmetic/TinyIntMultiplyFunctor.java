package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.support.exceptions.ErrorException;

public class TinyIntMultiplyFunctor extends AbstractTinyIntBinArithFunctor
{
    /**
     * <P> Constructor.
     * @param nullable Indicates if the column is nullable.
     */
    protected TinyIntMultiplyFunctor(boolean nullable) 
    {
        super(nullable);
    }

    /**
     * For TINYINT operands the largest product, -128 * -128 = 16384, fits a short, so the cast
     * cannot wrap.
     */
    @Override
    protected short calculate(short l, short r) throws ErrorException 
    {
        // The cast to short is not necessary because the superclass bounds
        // checks the result; however, an explicit cast is required because the
        // compiler won't let an integer be returned from a method that returns
        // a short.
        return (short)(l * r);
    }
}
