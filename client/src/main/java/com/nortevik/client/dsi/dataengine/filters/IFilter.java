package com.nortevik.client.dsi.dataengine.filters;

import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;

/**
 * A row filter over one column of a metadata source.
 */
public interface IFilter
{
    /**
     * @return the tag of the column this filter applies to.
     */
    MetadataSourceColumnTag getColumnTag();

    /**
     * @param data the column value of the current row.
     * @return true if the row passes the filter (is kept), false if it is filtered out.
     */
    boolean filter(DataWrapper data);
}
