package com.nortevik.client.sqlengine.executor.etree.relation;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.CursorType;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.ETExprNode;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A relational expression of the execution tree: a cursor over rows, moved row by row from before the first,
 * whose columns are read one by one.
 */
public abstract class ETRelationalExpr extends ETExprNode
{
    /**
     * Which columns of the expression, or which outer references, the rest of the tree reads.
     */
    protected final boolean[] m_referencedColumns;

    /**
     * Whether the expression is opened again after it is closed (a correlated subquery is, for each outer row).
     */
    protected boolean m_canReopenAfterClosed;

    /**
     * @param referencedColumns which columns, or outer references, the rest of the tree reads
     */
    protected ETRelationalExpr(boolean[] referencedColumns)
    {
        m_referencedColumns = referencedColumns;
    }

    /**
     * Moves to the next row.
     *
     * @return false past the last row
     */
    public boolean move() throws ErrorException
    {
        return doMove();
    }

    /**
     * Marks the expression as one that is opened again after it is closed.
     */
    public void setCanReopenAfterClosed()
    {
        m_canReopenAfterClosed = true;
    }

    public abstract void open(CursorType cursorType) throws ErrorException;

    /**
     * @param force whether to release all resources, also those kept to open again
     */
    public abstract void close(boolean force);

    public abstract boolean isOpen();

    /**
     * Moves back to before the first row.
     */
    public abstract void reset() throws ErrorException;

    /**
     * @param columnIndex the 0-based column
     */
    public abstract IColumn getColumn(int columnIndex);

    public abstract int getColumnCount();

    /**
     * @return the number of rows, or -1 if not known
     */
    public abstract long getRowCount() throws ErrorException;

    /**
     * Reads a column of the current row.
     *
     * @param columnIndex the 0-based column
     * @return whether more of a character or binary value is left
     */
    public abstract boolean retrieveData(int columnIndex, ETDataRequest request) throws ErrorException;

    /**
     * @return false past the last row
     */
    protected abstract boolean doMove() throws ErrorException;
}
