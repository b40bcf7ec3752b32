/*
 * Binary inequality: true when the lengths differ or any byte differs, per Arrays.equals.
 */
package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import java.util.Arrays;

public class BinaryBoolNeFunctor extends BinaryBoolCompFunctor
{
    protected boolean doEvaluate(byte[] left, byte[] right)
    {
        return !(Arrays.equals(left, right));
    }
}
