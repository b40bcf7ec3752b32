package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Base of the binary arithmetic functors of TINYINT results.
 */
public abstract class AbstractTinyIntBinArithFunctor extends AbstractBinArithFunctor
{
    /**
     * @param nullable whether an operand may be NULL
     */
    protected AbstractTinyIntBinArithFunctor(boolean nullable)
    {
        super(nullable);
    }

    @Override
    protected void setResult(ETDataRequest req, ISqlDataWrapper l, ISqlDataWrapper r) throws ErrorException
    {
        req.getData().setTinyInt((short) checkRange(calculate(l.getTinyInt(), r.getTinyInt()), Byte.SIZE, req));
    }

    protected abstract short calculate(short l, short r) throws ErrorException;
}
