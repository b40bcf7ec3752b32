/*
 * Supplies the float subtraction step for AbstractRealBinArithFunctor and returns l minus r with
 * no range check.
 */
package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.support.exceptions.ErrorException;

public class RealSubtractFunctor extends AbstractRealBinArithFunctor
{

    @Override
    protected float calculate(float l, float r) throws ErrorException 
    {
        return l - r;
    }
}
