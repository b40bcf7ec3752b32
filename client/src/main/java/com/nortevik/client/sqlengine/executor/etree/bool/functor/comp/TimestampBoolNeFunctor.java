package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

public class TimestampBoolNeFunctor implements IBooleanCompFunctor
{

	@Override
	/**
	 * TIMESTAMP comparison functor for not-equals operator.
	 * 
	 * @param left a value to use in the comparison operator
	 * @param right a value to use in the comparison operator
	 * @return the result of the value comparison
	 */
	public ETBoolean evaluate(ISqlDataWrapper left, ISqlDataWrapper right) throws ErrorException
	{
		// Not-equal is also UNKNOWN when either side is NULL, so NULL <> x is never TRUE here.
		ETBoolean ret = ETBoolean.SQL_BOOLEAN_UNKNOWN;
		
		if(!left.isNull() && !right.isNull())
		{
			int compare;
			compare = left.getTimestamp().compareTo(right.getTimestamp());
			// Any nonzero compareTo result, of either sign, means the timestamps differ.
			if (compare != 0)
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
