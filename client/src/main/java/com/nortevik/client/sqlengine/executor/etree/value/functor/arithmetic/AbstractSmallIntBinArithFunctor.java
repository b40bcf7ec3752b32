package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Base of the binary arithmetic functors of SMALLINT results.
 */
public abstract class AbstractSmallIntBinArithFunctor extends AbstractBinArithFunctor
{
    /**
     * @param nullable whether an operand may be NULL
     */
    protected AbstractSmallIntBinArithFunctor(boolean nullable)
    {
        super(nullable);
    }

    @Override
    protected void setResult(ETDataRequest req, ISqlDataWrapper l, ISqlDataWrapper r) throws ErrorException
    {
        req.getData().setSmallInt((int) checkRange(calculate(l.getSmallInt(), r.getSmallInt()), Short.SIZE, req));
    }

    protected abstract int calculate(int l, int r) throws ErrorException;
}
