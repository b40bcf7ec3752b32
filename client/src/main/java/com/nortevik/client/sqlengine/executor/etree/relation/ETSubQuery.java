package com.nortevik.client.sqlengine.executor.etree.relation;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.CursorType;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.IETNodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * <P>An ETSubQuery represents the implementation of a subquery, either correlated or
 * uncorrelated.</P>
 */
public class ETSubQuery extends ETUnaryRelationalExpr {
    /* True if we are correlated. */
    private final boolean m_isCorrelated;

    /**
     * Used only by a correlated subquery, whose operand open() does not open unless the subquery
     * is in a FROM clause.
     */
    private final boolean m_isInFromClause;
    private       boolean m_isOpen;

    /**
     * <P>Construct a new ETSubQuery object and initialize all instance variables to their
     * correct values.</P>
     *
     * @param operand The operand to apply the SUBQUERY operator to.
     * @param isCorrelated True if the subquery is correlated.
     * @param isInFromClause True if the subquery appears in a FROM clause.
     * @param expReferences which columns, or outer references, the rest of the tree reads
     */
    public ETSubQuery(ETRelationalExpr operand, boolean isCorrelated,
                      boolean isInFromClause, boolean[] expReferences) {
        super(operand, expReferences);

        m_isCorrelated = isCorrelated;

        m_isInFromClause = isInFromClause;

        m_isOpen = false;

        if (m_isCorrelated) {
            // A correlated subquery is closed and reopened by every reset(), so its operand must
            // accept being reopened after close.
            operand.setCanReopenAfterClosed();
        }
    }

    /**
     * <p>Makes this a visitable node.</p>
     *
     * @param visitor <code>IETNodeVisitor</code>
     */
    public <T> T acceptVisitor(IETNodeVisitor<T> visitor) throws ErrorException {
        return visitor.visit(this);
    }

    /**
     * <P>Return the column for this subquery expression.</P>
     *
     * @param columnIndex The column requested.
     * @return the column for the requested column
     */
    public IColumn getColumn(int columnIndex) {
        return getOperand().getColumn(columnIndex);
    }

    /**
     * <P>Return the column count for this subquery expression.</P>
     *
     * @return Return the column count for this subquery expression.
     */
    public int getColumnCount() {
        return getOperand().getColumnCount();
    }

    /**
     * <P>Return the rowcount of this subquery expression.</P>
     *
     * @return The rowcount of this expression.
     */
    public long getRowCount() throws ErrorException {
        return getOperand().getRowCount();
    }

    /**
     * <P>Return the data for the cursor between beforeFirst and afterLast.</P>
     *
     * @param columnIndex The index of the column for the data being retrieved.
     * @throws ErrorException if an error occurs.
     */
    public boolean retrieveData(int columnIndex,
                                ETDataRequest dataRequest) throws ErrorException {
        return getOperand().retrieveData(columnIndex, dataRequest);
    }

    /**
     * <P>Return true if the cursor for this expression has been opened.</P>
     *
     * @return True if the cursor is opened.
     */
    public boolean isOpen() {
        // A correlated subquery reports its own flag, because its operand may stay unopened until
        // the first reset().
        if (m_isCorrelated) {
            return m_isOpen;
        } else {
            return getOperand().isOpen();
        }
    }

    /**
     * <P>Open the cursor for this subquery.</P>
     *
     * @throws ErrorException
     */
    public void open(CursorType cursorType) throws ErrorException {
        // A correlated subquery outside FROM defers opening its operand to reset(), which opens it
        // forward-only. Any other subquery opens it now with the requested cursor type.
        if (!m_isCorrelated || m_isInFromClause) {
            getOperand().open(cursorType);
        }
        
        if (m_isCorrelated) {
            m_isOpen = true;
        }
    }

    /**
     * <P>Reset the cursor for this subquery.</P>
     *
     * @throws ErrorException
     */
    public void reset() throws ErrorException {
        // A correlated subquery does a full close and reopen, not a rewind, so the operand is
        // evaluated again from the start. An uncorrelated one only moves back before the first
        // row.
        if (m_isCorrelated) {
            getOperand().close(true);
            getOperand().open(CursorType.FORWARD_ONLY);
        } else {
            getOperand().reset();
        }
    }

    public void close(boolean force) {
        getOperand().close(force);
        // The flag is cleared for both kinds, but isOpen() ignores it for an uncorrelated
        // subquery.
        m_isOpen = false;
    }

    protected boolean doMove() throws ErrorException {
        return getOperand().move();
    }
} // ETSubQuery
