package com.nortevik.client.dsi.dataengine.impl;

import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Base of result sets whose rows are produced locally: subclasses move the cursor and release it;
 * moving past the last row closes the cursor.
 */
public abstract class DSISimpleResultSet implements IResultSet {
    private boolean m_isCursorOpen = true;

    @Override
    public boolean moveToNextRow() throws ErrorException {
        if (m_isCursorOpen && doMoveToNextRow()) {
            return true;
        }
        closeCursor();
        return false;
    }

    /** The rows are at hand already, so the fetch size does not apply. */
    @Override
    public void setFetchSize(int fetchSize) {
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
    public void closeCursor() throws ErrorException {
        if (m_isCursorOpen) {
            m_isCursorOpen = false;
            doCloseCursor();
        }
    }

    /** Releases what the cursor holds. */
    protected abstract void doCloseCursor() throws ErrorException;

    /** @return Whether the cursor moved to a next row. */
    protected abstract boolean doMoveToNextRow() throws ErrorException;
}
