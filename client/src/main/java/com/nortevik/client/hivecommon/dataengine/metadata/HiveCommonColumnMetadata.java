package com.nortevik.client.hivecommon.dataengine.metadata;

import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;

/**
 * The metadata of a Hive column (of a query result or of a table), with the comment the server keeps for it.
 */
public class HiveCommonColumnMetadata extends ColumnMetadata
{
    private String m_comment;

    public HiveCommonColumnMetadata(TypeMetadata typeMetadata)
    {
        super(typeMetadata);
    }

    /**
     * @return the comment (REMARKS) of the column, or null
     */
    public String getComment()
    {
        return m_comment;
    }

    public void setComment(String comment)
    {
        m_comment = comment;
    }
}
