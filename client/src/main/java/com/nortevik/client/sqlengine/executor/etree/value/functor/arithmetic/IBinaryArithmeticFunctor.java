package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Applies one binary arithmetic operator. Implementations write the result into req's data instead
 * of returning it, and write NULL there when an operand is NULL.
 */
public interface IBinaryArithmeticFunctor 
{
    /**
     * <P> Arithmetic operator specific functionality.
     * @param req An ETDataRequest containing the result column and output data.
     * @param l The wrapper containing the left operand.
     * @param r The wrapper containing the right operand.
     * @param listener The warning listener to be used.
     */
    boolean execute(ETDataRequest req, 
                    ISqlDataWrapper l, 
                    ISqlDataWrapper r, 
                    IWarningListener listener) throws ErrorException;

}
