package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A result which may carry a row count.
 */
public interface IRowCountResult {
	/**
	 * Close this row count result.
	 */
	void close();

	/**
	 * Obtain the row count from this result.
	 * 
	 * @throws ErrorException if a failure occurs
	 */
	long getRowCount() throws ErrorException;
	
	/**
	 * Determine if this result has a row count.
	 */
	boolean hasRowCount();
}
