package com.nortevik.client.sqlengine.executor.etree;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.sqlengine.executor.datawrapper.DefaultSqlDataWrapper;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;

/**
 * A request for the value of an executor node: the column the value is of, the wrapper the node puts it in and,
 * for character and binary values, the part asked for (an offset and a maximum size in bytes, two bytes a
 * character; -1 for all of the value).
 */
public class ETDataRequest
{
    private final IColumn m_column;

    private final ISqlDataWrapper m_data;

    private long m_offset;

    private long m_maxSize = -1;

    /**
     * @param column the column of the requested value
     */
    public ETDataRequest(IColumn column)
    {
        m_column = column;
        m_data = DefaultSqlDataWrapper.initializeFromSqlType(column.getTypeMetadata().getType());
    }

    public IColumn getColumn()
    {
        return m_column;
    }

    public TypeMetadata getMetadata()
    {
        return m_column.getTypeMetadata();
    }

    public ISqlDataWrapper getData()
    {
        return m_data;
    }

    public long getOffset()
    {
        return m_offset;
    }

    /**
     * @param offset the number of bytes of the value already retrieved
     */
    public void setOffset(long offset)
    {
        m_offset = offset;
    }

    public long getMaxSize()
    {
        return m_maxSize;
    }

    /**
     * @param maxBytes the most bytes of the value to retrieve, -1 for all
     */
    public void setMaxBytes(long maxBytes)
    {
        m_maxSize = maxBytes;
    }
}
