/*
 * Byte-array equality: true only when the lengths and every byte match, via Arrays.equals.
 */
package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import java.util.Arrays;

public class BinaryBoolEqFunctor extends BinaryBoolCompFunctor
{
    protected boolean doEvaluate(byte[] left, byte[] right)
    {
        return Arrays.equals(left, right);
    }
}
