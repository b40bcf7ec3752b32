package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * An interface for query results which may report an error condition. 
 * <p>
 * See {@link IResultSet} for additional details.
 */
public interface IErrorResult {
	/**
	 * Get the error associated with this result set, if any.
	 * 
	 * @return an Exception or null
	 */
	ErrorException getError();
}
