/*
 * Declares the one evaluate contract that the char, date, decimal, double and GUID comparison
 * classes implement, mapping two wrapped SQL values to an ETBoolean.
 */
package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Each implementation shown returns UNKNOWN when either argument is NULL, otherwise TRUE or FALSE,
 * and may throw ErrorException.
 */
public interface IBooleanCompFunctor
{

	//--------------------------------------------------------------------------
	// Instance methods

	public ETBoolean evaluate(ISqlDataWrapper x, ISqlDataWrapper y) throws ErrorException;

}
