package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

/** Boolean X-OR (x != y) [if both x and y are not null ]
 *  True [if x is different from y]
 *  False [if x is the same as y]                  
 */
public class BooleanBoolNeFunctor implements IBooleanCompFunctor
{
    @Override
    public ETBoolean evaluate(ISqlDataWrapper left,
                              ISqlDataWrapper right) throws ErrorException
    {
        // Either operand NULL gives UNKNOWN rather than TRUE, so a NULL never counts as different
        // from a value.
        if(left.isNull() || right.isNull())
        {
            return ETBoolean.SQL_BOOLEAN_UNKNOWN;
        }
        return ETBoolean.fromBoolean(left.getBoolean() != right.getBoolean());
    }
}
