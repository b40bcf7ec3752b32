/*
 * Decides SQL equality of two date values as a three-valued ETBoolean, using compareTo on what
 * getDate returns.
 */
package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

public class DateBoolEqFunctor implements IBooleanCompFunctor
{
    public DateBoolEqFunctor()
    {
    }


    @Override
	public ETBoolean evaluate(ISqlDataWrapper x, ISqlDataWrapper y) throws ErrorException
	{
		// If either operand is NULL the answer is UNKNOWN and getDate is never called.
		if (x.isNull() || y.isNull())
		{
			return ETBoolean.SQL_BOOLEAN_UNKNOWN;
		}
		// Equality rests on compareTo returning 0, not on equals.
		return (x.getDate().compareTo(y.getDate()) == 0) ? ETBoolean.SQL_BOOLEAN_TRUE
				: ETBoolean.SQL_BOOLEAN_FALSE;
	}
}
