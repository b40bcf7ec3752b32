package com.nortevik.client.dsi.dataengine.impl;

import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;

/**
 * Base of result sets whose rows are produced locally and read with getData: the future simple result set
 * (subclasses move the cursor and release it) as the plain data engine result set.
 */
public abstract class DSISimpleResultSet extends com.nortevik.client.dsi.dataengine.impl.future.DSISimpleResultSet
    implements IResultSet {
}
