/*
 * Binary > via memcmp; byte 0xFF outranks 0x01 because bytes compare as unsigned.
 */
package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

public class BinaryBoolGtFunctor extends BinaryBoolCompFunctor
{
    protected boolean doEvaluate(byte[] left, byte[] right)
    {
        return (super.memcmp(left, right) > 0);
    }
}
