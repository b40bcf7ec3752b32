package com.nortevik.client.hivecommon.api;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Wraps the API buffer holding a row set and returns the count of rows in it.
 */
public class RowsetBuffer<ApiBufferT extends IHiveServerBuffer> {

    /**
     * Both flags are public and set by callers; a new wrapper starts with no further rows and
     * counts as already consumed.
     */
    public boolean m_bufferHasMoreRows = false;
    // Whether the fetch buffer contains consumed rows.
    public boolean m_isConsumed = true;
    
    // The buffer storing the row set from the server.
    protected ApiBufferT m_buffer = null;

    public RowsetBuffer(ApiBufferT buffer) {
        m_buffer = buffer;
    }

    /**
     * Close the buffer containing the row set.
     */
    public void close() {
        // close is the only method here that tolerates a null buffer; the others call through to
        // it directly.
        if (null != m_buffer) {
            m_buffer.close();
        }
    }

    /**
     * Get the buffer object of the API used.
     */
    public ApiBufferT getBuffer() {
        return m_buffer;
    }

    /**
     * The number of rows in the buffer.
     */
    public int getNumRows() {
        return m_buffer.getNumRowsInBuffer();
    }

    /**
     * Initializes the underlying buffer.
     */
    public void initializeBuffer() throws ErrorException {
        m_buffer.initializeBuffer();
    }

    public boolean isGetNextBuffer(int noOfRows) throws ErrorException {
        return m_buffer.isGetNextBuffer(noOfRows);
    }

}
