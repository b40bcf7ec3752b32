/*
 * Declares the row-buffer contract that RowsetBuffer delegates to for row counts, initialization,
 * closing and the next-buffer check. getData writes one column value into a DataWrapper and takes
 * the row index, SQL type, query text and settings as context.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Interface for the buffer used to store the row set data.
 */
public interface IHiveServerBuffer {

    public void close();

    public boolean getData(int column, long offset, long maxLength, DataWrapper data,
            int currentRowIdx, short sqlType, String query, HiveJDBCSettings settings) throws ErrorException;

    public int getNumRowsInBuffer();

    public boolean isGetNextBuffer(int noOfRows) throws ErrorException;

    public void initializeBuffer() throws ErrorException;

    public void parseRow(int rowNumber) throws ErrorException;
}
