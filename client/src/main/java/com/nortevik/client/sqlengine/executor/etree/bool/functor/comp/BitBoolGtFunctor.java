/*
 * Bit > with true ranked above false; a null on either side gives unknown.
 */
package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

public class BitBoolGtFunctor implements IBooleanCompFunctor
{
    @Override
    public ETBoolean evaluate(ISqlDataWrapper left,
                              ISqlDataWrapper right) throws ErrorException
    {
        if(left.isNull() || right.isNull())
        {
            return ETBoolean.SQL_BOOLEAN_UNKNOWN;
        }
        boolean leftVal = left.getBoolean();
        boolean rightVal = right.getBoolean();
        // Holds only for left true and right false, so two equal bits never satisfy it.
        return ETBoolean.fromBoolean(leftVal && !rightVal);
    }
}
