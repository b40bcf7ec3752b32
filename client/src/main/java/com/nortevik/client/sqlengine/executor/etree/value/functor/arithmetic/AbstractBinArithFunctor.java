package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Base of the binary arithmetic functors of one result type: a NULL operand gives NULL, and an integer result must
 * fit the result column's type.
 */
abstract class AbstractBinArithFunctor implements IBinaryArithmeticFunctor
{
    /**
     * Whether an operand may be NULL.
     */
    private final boolean m_nullable;

    AbstractBinArithFunctor(boolean nullable)
    {
        m_nullable = nullable;
    }

    @Override
    public boolean execute(ETDataRequest req, ISqlDataWrapper l, ISqlDataWrapper r, IWarningListener listener)
        throws ErrorException
    {
        if (m_nullable && (l.isNull() || r.isNull()))
        {
            req.getData().setNull();
        }
        else
        {
            setResult(req, l, r);
        }
        return false;
    }

    /**
     * Computes the result of two values and puts it into the request.
     */
    protected abstract void setResult(ETDataRequest req, ISqlDataWrapper l, ISqlDataWrapper r)
        throws ErrorException;

    /**
     * @param bits the size of the result column's integer type
     * @return the value, which is in the range of the type, signed or unsigned as the result column is
     * @throws ErrorException the value is out of the range
     */
    static long checkRange(long value, int bits, ETDataRequest req) throws ErrorException
    {
        boolean signed = req.getMetadata().isSigned();
        long min = signed ? -(1L << (bits - 1)) : 0;
        long max = signed ? (1L << (bits - 1)) - 1 : (1L << bits) - 1;
        if ((value < min) || (max < value))
        {
            throw SQLEngineExceptionFactory.numArithOverflowException();
        }
        return value;
    }
}
