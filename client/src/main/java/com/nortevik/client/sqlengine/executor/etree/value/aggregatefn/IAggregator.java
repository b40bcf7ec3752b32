package com.nortevik.client.sqlengine.executor.etree.value.aggregatefn;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.executor.IWarningSource;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.temptable.column.ColumnSizeCalculator;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Interface which provides a means to aggregate values. The interface is broken
 * up into two parts. The first part is the functionality that clients make
 * use of and includes a method for updating the aggregator state and one for
 * retrieving the aggregated data.
 * 
 * The second part is the functionality required by TempResults. This
 * functionality all deals with serializing the aggregator state so that the
 * state of the aggregator can be stored on disk when creating a TempResults.
 */
public interface IAggregator extends IWarningSource 
{
    /**
     * Gets an estimate of the number of bytes this object uses in memory. 
     * 
     * @param size The java size calculator to use when sizing individual 
     *             java objects.
     *             
     * @return The estimated number of bytes this object uses in memory.
     */
    public long getMemorySize(ColumnSizeCalculator.JavaSize size);

    /**
     * Loads the state of the aggregator from a byte array.
     * 
     * @param serializedAggregator The serialized aggreator state.
     * 
     * @exception ErrorException Thrown if the method fails.
     */
    public void load(byte[] serializedAggregator)
        throws ErrorException;

    /**
     * Serializes the state of the aggreator.
     * 
     * @return The serialized state of the aggregator.
     * 
     * @exception ErrorException Thrown if the method fails.
     */
    public byte[] serialize()
        throws ErrorException;

    /**
     * Update the aggregator using the given parameters. The first call to this 
     * method for a given aggregator will initialize the aggregator based on the
     * data column counts and types. Subsequent calls will aggregate the result
     * based on the value passed in and any previously aggregated data. 
     * Passing in null for the parameters will reset the aggregator and
     * reinitialize it based on the most recently non-null update parameters 
     * object.
     * 
     * @param updateParams The parameters to update the aggregation with, or
     *                     null to reset the aggregator.
     *                     
     * @throws ErrorException Thrown if the method fails.
     */
    public void update(IUpdateParameters updateParams)
        throws ErrorException;

    /**
     * Fetches the aggregated data. If no data columns or rows were set via 
     * a previous call to update then no data will be written and the method
     * will return false.
     * 
     * @param dataRequest The data to fetch.
     * 
     * @exception ErrorException Thrown if the method fails.
     */
    public boolean retrieveData(ETDataRequest dataRequest)
        throws ErrorException;

    /**
     * Resets all aggregation state.
     */
    public void reset();

    /**
     * Closes this aggregator and releases all resources. It is safe to call 
     * this method more than once.
     */
    public void close();
    
    /**
     * Interface which provides the data to aggregate in the update method of 
     * IAggregator. An object that realizes this interface is used to give a 
     * aggregator access to the data it must aggregate.
     */
    public interface IUpdateParameters
    {
        /**
         * Gets the metadata for the data column at the given index.
         * 
         * @param columnIndex The index of the column to get metadata for.
         * @return The metadata for the given column.
         */
        public abstract IColumn getMetadata(int columnIndex);
        
        /**
         * Returns whether the current row has more data available for the 
         * specified column.
         * 
         * @param dataIndex The column index of the data to care about.
         * 
         * @return True if there is more data available, false otherwise.
         */
        public abstract boolean hasMoreData(int dataIndex);
        
        /**
         * Gets the data wrapper for the currently set data in the specified 
         * column.
         * 
         * @param dataIndex The column index of the data to retrieve.
         * 
         * @return The data wrapper.
         * 
         * @throws ErrorException Thrown if the method fails.
         */
        public abstract ISqlDataWrapper getData(int dataIndex) 
            throws ErrorException;
    
        /**
         * Gets the requested portion of the data wrapper for the specified 
         * column.
         * 
         * @param dataIndex The column index of the data to retrieve.
         * @param offset The number of bytes to offset from the beginning of the
         *               data for this column.
         * @param dataSize The maximum number of bytes of row data to return.
         * 
         * @return The requested data wrapper.
         * 
         * @throws ErrorException Thrown if the method fails.
         */
        public abstract ISqlDataWrapper getData(int dataIndex, long offset, 
                                                long dataSize) 
            throws ErrorException;
    }
}
