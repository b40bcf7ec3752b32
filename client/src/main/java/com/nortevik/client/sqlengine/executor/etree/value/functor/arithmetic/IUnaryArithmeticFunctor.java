package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Single-operand counterpart. It has no warning listener, so an implementation can only store a
 * value, store NULL or throw.
 */
public interface IUnaryArithmeticFunctor 
{
    /**
     * <P> Arithmetic operator specific functionality.
     * @param req An ETDataRequest containing the result column and output data.
     * @param w The wrapper containing the operand.
     */
    boolean execute(ETDataRequest req, ISqlDataWrapper w) throws ErrorException;
    
}
