package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Base of the binary arithmetic functors of INTEGER results.
 */
public abstract class AbstractIntBinArithFunctor extends AbstractBinArithFunctor
{
    /**
     * @param nullable whether an operand may be NULL
     */
    protected AbstractIntBinArithFunctor(boolean nullable)
    {
        super(nullable);
    }

    @Override
    protected void setResult(ETDataRequest req, ISqlDataWrapper l, ISqlDataWrapper r) throws ErrorException
    {
        req.getData().setInteger(checkRange(calculate(l.getInteger(), r.getInteger()), Integer.SIZE, req));
    }

    protected abstract long calculate(long l, long r) throws ErrorException;
}
