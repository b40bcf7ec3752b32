package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.dsi.dataengine.utilities.CursorType;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * A forward-only cursor over the rows a data engine produced (a query result, a metadata result, an
 * array's elements). The JDBC result sets read it row by row. It is the future result set that reads its
 * values with getData, so the JDBC objects of both generations take it; the members it has only as a future
 * result set are those of a read-only, forward-only cursor whose values are all read.
 */
public interface IResultSet extends com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet {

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

    @Override
    default void closeCursor() throws ErrorException {
        close();
    }

    @Override
    default boolean getDataNeeded(int column) {
        return true;
    }

    @Override
    default void setDataNeeded(int column, boolean needed) {
    }

    /** @return 0: the engine's default. */
    @Override
    default int getFetchSize() throws ErrorException {
        return 0;
    }

    /** Warnings go to the statement's listener. */
    @Override
    default void registerWarningListener(IWarningListener warningListener) {
    }

    @Override
    default boolean rowDeleted() {
        return false;
    }

    @Override
    default boolean rowInserted() {
        return false;
    }

    @Override
    default boolean rowUpdated() {
        return false;
    }

    /** The cursor is forward-only. */
    @Override
    default void setCursorType(CursorType cursorType) throws ErrorException {
    }
}
