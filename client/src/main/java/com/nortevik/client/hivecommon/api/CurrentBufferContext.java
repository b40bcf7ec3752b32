package com.nortevik.client.hivecommon.api;

/**
 * The row set buffer a result set is reading and its current row in that buffer, passed to
 * {@link IHiveClient#getData}.
 */
public class CurrentBufferContext
{
    /**
     * The buffer holding the fetched block.
     */
    public RowsetBuffer<? extends IHiveServerBuffer> m_rowsetBuffer;

    /**
     * Index of the current row inside the buffer, starting at 0.
     */
    public int m_currentRow;

    public CurrentBufferContext(RowsetBuffer<? extends IHiveServerBuffer> rowsetBuffer)
    {
        m_rowsetBuffer = rowsetBuffer;
    }
}
