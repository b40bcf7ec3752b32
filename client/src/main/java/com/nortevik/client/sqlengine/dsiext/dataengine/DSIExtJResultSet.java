package com.nortevik.client.sqlengine.dsiext.dataengine;

import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;

/**
 * Base of the result sets that a data engine built on the SQL engine hands back to it: the rows of a filter or an
 * aggregation that the engine's handlers take over from the SQL engine (BooleanExprHandler, IAggregationHandler).
 */
public abstract class DSIExtJResultSet implements IResultSet
{
}
