package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.dsi.dataengine.utilities.ExecutionResult;

import java.util.Iterator;

/**
 * An interface for a query's result, which is a sequence of zero or
 * more {@link ExecutionResult} items.
 */
public interface IResults {
	/**
	 * Callers must handle an iterator that yields no items.
	 */
	Iterator<ExecutionResult> getResultItr();
}
