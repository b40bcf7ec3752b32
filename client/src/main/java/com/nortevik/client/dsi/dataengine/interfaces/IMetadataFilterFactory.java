package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.dsi.core.interfaces.IEnvironment;
import com.nortevik.client.dsi.dataengine.filters.IFilter;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;
import java.util.Map;

/**
 * Interface for creating metadata filters.
 */
public interface IMetadataFilterFactory {
	/**
	 * Creates metadata filters.
	 * 
	 * The set of filters created depends on the metadata source ID and the 
	 * metadata filter pattern arguments.
	 * 
	 * @param metadataSourceID
	 *            The ID of the metadata source to filter.
	 * @param selectColumns
	 *            The columns to be projected.
	 * @param catalogFilterPattern
	 *            JDBC filter argument for catalog pattern.
	 * @param schemaFilterPattern
	 *            JDBC filter argument for schema pattern.
	 * @param useSchemaFilterPattern
	 *            True if schemaFilterPattern represents an actual filter
	 *            pattern, false if it represents a filter for unqualified or
	 *            qualified (but empty) names.
	 * @param environment
	 *            The environment
	 * @param filters
	 *            Output list into which the created filters should be appended.
	 * @param filterTagsToResultSetTags
	 *            Map from {@link MetadataSourceColumnTag filter tags} to tags
	 *            of corresponding columns in the output result set.
	 * @throws ErrorException
	 */
	public void createFilters(
			MetadataSourceID metadataSourceID, 
			List<String> selectColumns,
			String catalogFilterPattern, 
			String schemaFilterPattern, 
			boolean useSchemaFilterPattern,
			IEnvironment environment,
			List<IFilter> filters, 
			Map<MetadataSourceColumnTag, String> filterTagsToResultSetTags)
	throws ErrorException;
}
