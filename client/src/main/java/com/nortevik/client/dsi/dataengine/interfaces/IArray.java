/*
 * Describes an array value that yields slices as objects or result sets, given an index and count,
 * plus its base column.
 */
package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.support.exceptions.ErrorException;

public interface IArray
{
	public Object createArray(long index, int count) throws ErrorException;
	
	public String getStringRepresentation();
	
	public IResultSet createResultSet(long index, int count);
	
	public IColumn getBaseColumn();
	
	public void free();
}
