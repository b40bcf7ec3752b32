/*
 * Decides SQL equality of two double values as a three-valued ETBoolean, returning UNKNOWN when
 * either is NULL.
 */
package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

public class DoubleBoolEqFunctor implements IBooleanCompFunctor
{
    public DoubleBoolEqFunctor()
    {
    }


    @Override
	public ETBoolean evaluate(ISqlDataWrapper x, ISqlDataWrapper y) throws ErrorException
	{
		if (x.isNull() || y.isNull())
		{
			return ETBoolean.SQL_BOOLEAN_UNKNOWN;
		}
		// The values from getDouble are compared with == and no tolerance, so values that differ
		// only by rounding are unequal.
		return (x.getDouble() == y.getDouble()) ? ETBoolean.SQL_BOOLEAN_TRUE
				: ETBoolean.SQL_BOOLEAN_FALSE;
	}
}
