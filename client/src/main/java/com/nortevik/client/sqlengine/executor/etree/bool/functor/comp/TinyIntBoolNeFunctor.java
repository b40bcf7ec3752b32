/*
 * Evaluates SQL not-equal on two TINYINT values: UNKNOWN when either side is null, otherwise TRUE
 * unless the values match.
 */
package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

public class TinyIntBoolNeFunctor implements IBooleanCompFunctor
{

	@Override
	public ETBoolean evaluate(ISqlDataWrapper left, ISqlDataWrapper right) throws ErrorException
	{
		ETBoolean ret = ETBoolean.SQL_BOOLEAN_UNKNOWN;	
		
		if(!left.isNull() && !right.isNull())
		{
			// Only the sign of the difference is used, so 3 - 5 = -2 and 5 - 3 = 2 both give TRUE,
			// while 4 - 4 = 0 gives FALSE.
			long compare = (left.getTinyInt() - right.getTinyInt());
			if (compare < 0)
			{
				ret = ETBoolean.SQL_BOOLEAN_TRUE;
			} 
			else if (compare == 0) 
			{
				ret = ETBoolean.SQL_BOOLEAN_FALSE;
			}
			else
			{
				ret = ETBoolean.SQL_BOOLEAN_TRUE;
			}
		}
		
      return ret; 
	}

}
