package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.dsi.dataengine.filters.IFilter;

import java.util.List;

/** 
 * An extension to the IMetadataSource for cases when the underlying MetadataSource wishes to perform filtering.
 */

public interface IMetadataSourceExt extends IMetadataSource {
	/**
	 * Push-down these filters to the metadata source.
	 * 
	 * @param filters a list of filters useful for exclusion processing
	 */
	void passdownFilters(List<IFilter> filters);
}
