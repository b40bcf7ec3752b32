package com.nortevik.client.dsi.dataengine.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.CursorType;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Base of result sets whose rows are produced locally: subclasses move the cursor and release it;
 * moving past the last row closes the cursor. The cursor is forward-only and read-only, every value is
 * read, and the rows are at hand already, so the fetch size does not apply.
 */
public abstract class DSISimpleResultSet implements IResultSet {
    private boolean m_isCursorOpen = true;

    private int m_fetchSize;

    @Override
    public boolean moveToNextRow() throws ErrorException {
        if (m_isCursorOpen && doMoveToNextRow()) {
            return true;
        }
        closeCursor();
        return false;
    }

    @Override
    public void close() {
        try {
            closeCursor();
        } catch (ErrorException e) {
            // Nothing remains to release once the cursor is gone.
        }
    }

    /** Releases the cursor once. */
    @Override
    public void closeCursor() throws ErrorException {
        if (m_isCursorOpen) {
            m_isCursorOpen = false;
            doCloseCursor();
        }
    }

    /** @return Whether hasMoreRows() tells: the rows are at hand. */
    @Override
    public boolean supportsHasMoreRows() {
        return true;
    }

    @Override
    public void setFetchSize(int fetchSize) throws ErrorException {
        m_fetchSize = fetchSize;
    }

    @Override
    public int getFetchSize() throws ErrorException {
        return m_fetchSize;
    }

    @Override
    public boolean getDataNeeded(int column) {
        return true;
    }

    @Override
    public void setDataNeeded(int column, boolean needed) {
    }

    @Override
    public void registerWarningListener(IWarningListener warningListener) {
    }

    @Override
    public boolean rowDeleted() {
        return false;
    }

    @Override
    public boolean rowInserted() {
        return false;
    }

    @Override
    public boolean rowUpdated() {
        return false;
    }

    @Override
    public void setCursorType(CursorType cursorType) throws ErrorException {
    }

    /** Releases what the cursor holds. */
    protected abstract void doCloseCursor() throws ErrorException;

    /** @return Whether the cursor moved to a next row. */
    protected abstract boolean doMoveToNextRow() throws ErrorException;
}
