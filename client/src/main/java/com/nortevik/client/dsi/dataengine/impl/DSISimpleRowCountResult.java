/*
 * Holds an optional row count for the IRowCountResult interface; a null count means none, which
 * hasRowCount reports and getRowCount turns into -1.
 */
package com.nortevik.client.dsi.dataengine.impl;

import com.nortevik.client.dsi.dataengine.interfaces.IRowCountResult;
import com.nortevik.client.support.exceptions.ErrorException;

public class DSISimpleRowCountResult implements IRowCountResult {

	private final Long m_rowCount;
	
	public DSISimpleRowCountResult(Long rowCount) {
		m_rowCount = rowCount;
	}
	
	public DSISimpleRowCountResult(long rowCount) {
		m_rowCount = Long.valueOf(rowCount);
	}
	
	public DSISimpleRowCountResult() {
		m_rowCount = null;
	}

	@Override
	public void close() {
		// do nothing!
	}

	/**
	 * @return the row count, or -1 if there is none
	 */
	@Override
	public long getRowCount() throws ErrorException {
		// The check comes first so the no-argument constructor's null count yields -1 instead of
		// failing on unboxing.
		return hasRowCount() ? m_rowCount.longValue() : -1;
	}

	@Override
	public boolean hasRowCount() {
		return m_rowCount != null;
	}

}
