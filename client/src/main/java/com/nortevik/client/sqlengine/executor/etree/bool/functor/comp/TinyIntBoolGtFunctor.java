package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

public class TinyIntBoolGtFunctor implements IBooleanCompFunctor
{

	@Override
	/**
	 * TINYINT comparison functor for greater-than operator.
	 * 
	 * @param left a value to use in the comparison operator
	 * @param right a value to use in the comparison operator
	 * @return the result of the value comparison
	 */
	public ETBoolean evaluate(ISqlDataWrapper left, ISqlDataWrapper right) throws ErrorException
	{
		// The result is left UNKNOWN if either operand is NULL.
		ETBoolean ret = ETBoolean.SQL_BOOLEAN_UNKNOWN;
		
		if(!left.isNull() && !right.isNull())
		{
			// A positive difference means left is larger, for example 9 - 4 = 5 gives TRUE, while
			// 4 - 4 = 0 gives FALSE.
			long compare = (left.getTinyInt() - right.getTinyInt());
			if (compare > 0)
		    {
		    	ret = ETBoolean.SQL_BOOLEAN_TRUE;
		    }
		    else
		    {
		    	ret = ETBoolean.SQL_BOOLEAN_FALSE;
		    }
		}
		
		return ret;
	}

}
