package com.nortevik.client.sqlengine.executor.etree.temptable;

import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.IMemoryConsumer;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Rows that the executor keeps for reading again (sorted, grouped or materialized rows), in memory that the memory
 * manager grants.
 */
public interface ITemporaryTable extends IMemoryConsumer
{
    void open() throws ErrorException;

    /**
     * @param force whether to release all resources
     */
    void close(boolean force);

    /**
     * Moves back to before the first row.
     */
    void reset() throws ErrorException;

    long getRowCount() throws ErrorException;

    /**
     * @return false past the last row
     */
    boolean moveToNextRow() throws ErrorException;

    /**
     * @param columnIndex the 0-based column of the current row
     * @return whether more of a character or binary value is left
     */
    boolean retrieveData(int columnIndex, ETDataRequest request) throws ErrorException;
}
