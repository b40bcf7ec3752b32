package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * A forward-only cursor over the rows a data engine produced (a query result, a metadata result, an
 * array's elements). The JDBC result sets read it row by row.
 */
public interface IResultSet {
    /** getData maxSize asking for the whole value. */
    long RETRIEVE_ALL_DATA = -1;

    /** @return The result columns, in order. */
    ArrayList<? extends IColumn> getSelectColumns() throws ErrorException;

    /**
     * Moves to the next row (the first row on the first call), fetching more rows from the server when
     * the ones at hand are used up.
     *
     * @return false when there is no further row.
     */
    boolean moveToNextRow() throws ErrorException;

    /**
     * Puts the value of a column of the current row into data (data.setNull(type) for NULL); character
     * and binary values from character or byte offset, at most maxSize long (RETRIEVE_ALL_DATA: all).
     *
     * @param column 0-based column index.
     * @return Whether part of the value remains after what was put into data.
     */
    boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException;

    /** @return Whether a row follows the current one (only when supportsHasMoreRows()). */
    boolean hasMoreRows() throws ErrorException;

    /** @return Whether hasMoreRows() can tell. */
    boolean supportsHasMoreRows();

    /** @return The number of rows, when hasRowCount(). */
    long getRowCount() throws ErrorException;

    /** @return Whether getRowCount() knows the number of rows. */
    boolean hasRowCount();

    /** Sets how many rows to fetch from the server at a time (0: the engine's default). */
    void setFetchSize(int fetchSize) throws ErrorException;

    /** Closes the cursor and frees what it holds (on the server too). */
    void close();
}
