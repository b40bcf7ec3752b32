package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A lightweight metadata cursor.
 */
public interface IMetadataSource {
	/**
	 * Move the cursor forward one row from its current position.
	 *  
	 * @return true if the new current row is valid, false if there are no more rows
	 */
	boolean moveToNextRow();

	/**
	 * Determine if there are more rows to read.
	 * 
	 * @return true if there are more rows, false otherwise
	 * @throws ErrorException if a failure occurs
	 */
	boolean hasMoreRows() throws ErrorException;
	
	/**
	 * Close this metadata source's cursor.
	 * 
	 * @throws ErrorException if a failure occurs
	 */
	void closeCursor() throws ErrorException;
	
	/** 
	 * Obtain a particular data column for the current row.
	 * 
	 * @param columnTag the column to return 
	 * @param offset the character or byte offset to start the value from
	 * @param maxSize the maximum length to return (IResultSet.RETRIEVE_ALL_DATA: all of it)
	 * @param holder the holder for the data returned
	 * @return true if part of the value remains after what was put into holder
	 * @throws ErrorException if a failure occurs
	 */
	boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper holder) throws ErrorException;
	
	/**
	 * Close this metadata source.
	 */
	void close(); 
}
