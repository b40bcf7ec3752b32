/*
 * Decides the SQL not-equal test for two GUID values as a three-valued ETBoolean by comparing the
 * two 64-bit halves of each java.util.UUID.
 */
package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.UUID;

public class GuidBoolNeFunctor implements IBooleanCompFunctor
{

	
    public GuidBoolNeFunctor()
    {
    }

    @Override
	public ETBoolean evaluate(ISqlDataWrapper x, ISqlDataWrapper y) throws ErrorException
	{
		// NULL on either side gives UNKNOWN, not TRUE, so NULL is never reported as different from
		// a GUID.
		if (x.isNull() || y.isNull())
		{
			return ETBoolean.SQL_BOOLEAN_UNKNOWN;
		}

		UUID x_uuid = x.getGuid();
		UUID y_uuid = y.getGuid();
		
		// A difference in either half is enough for TRUE; FALSE requires both halves, all 128
		// bits, to match.
		return ETBoolean.fromBoolean(x_uuid.getLeastSignificantBits() != y_uuid.getLeastSignificantBits() 
				|| x_uuid.getMostSignificantBits() != y_uuid.getMostSignificantBits());
    }
}
