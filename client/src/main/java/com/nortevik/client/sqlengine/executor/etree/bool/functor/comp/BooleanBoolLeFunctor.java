package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

/** 
 * Boolean Implication Le (x <= y) [if both x and y are not null ]
 *  True [if y is true or x is false]
 *  False [otherwise]  
 */
public class BooleanBoolLeFunctor implements IBooleanCompFunctor
{
    @Override
    public ETBoolean evaluate(ISqlDataWrapper left,
                              ISqlDataWrapper right) throws ErrorException
    {
        // Either operand NULL gives UNKNOWN, as in SQL three-valued logic, before any value is
        // read.
        if(left.isNull() || right.isNull())
        {
            return ETBoolean.SQL_BOOLEAN_UNKNOWN;
        }
        boolean rightVal = right.getBoolean();
        boolean leftVal = left.getBoolean();
        // With false below true, only (true, false) fails. Equal operands give TRUE, mirroring the
        // greater-or-equal functor.
        return ETBoolean.fromBoolean(rightVal || !leftVal);
    }
}
