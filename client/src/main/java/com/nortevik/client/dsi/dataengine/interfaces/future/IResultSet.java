/*
 * Declares a cursor over rows, advanced by moveToNextRow, with column metadata, fetch size, cursor
 * type, per-column data-needed flags and a warning listener.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.CursorType;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;

public interface IResultSet {

    void close();

    void closeCursor() throws ErrorException;

    boolean getDataNeeded(int columnIndex);

    int getFetchSize() throws ErrorException;

    long getRowCount() throws ErrorException;

    List<? extends IColumn> getSelectColumns() throws ErrorException;

    boolean hasMoreRows() throws ErrorException;

    boolean hasRowCount();

    boolean moveToNextRow() throws ErrorException;

    void registerWarningListener(IWarningListener warningListener);

    boolean rowDeleted();

    boolean rowInserted();

    boolean rowUpdated();

    void setCursorType(CursorType cursorType) throws ErrorException;

    void setDataNeeded(int columnIndex, boolean needed);

    void setFetchSize(int fetchSize) throws ErrorException;

    boolean supportsHasMoreRows();

    /**
     * All three sentinels are -1. Interface fields are implicitly public static final, and
     * CURSOR_POSITION_BEFORE is the only int one.
     */
    long RETRIEVE_ALL_DATA = -1;
    int CURSOR_POSITION_BEFORE = -1;
    long ROW_COUNT_UNKNOWN = -1;
}
