/*
 * Evaluates left > right for two big-integer SQL values; a null on either side yields unknown.
 */
package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

public class BigIntBoolGtFunctor implements IBooleanCompFunctor    
{
	public ETBoolean evaluate(ISqlDataWrapper left,
							  ISqlDataWrapper right) throws ErrorException
	{
		if(left.isNull() || right.isNull())
        {
            return ETBoolean.SQL_BOOLEAN_UNKNOWN;
        }
		// Only a strictly positive compareTo result passes, so 9 against 4 gives true but 4
		// against 4 gives false.
		return (left.getBigInt().compareTo(right.getBigInt()) > 0 ?
                ETBoolean.SQL_BOOLEAN_TRUE : ETBoolean.SQL_BOOLEAN_FALSE);
    }
}
