/*
 * Presents an existing temporary table as a childless relational node in the execution tree.
 * Cursor calls such as open, reset, move, data retrieval and close are passed to the wrapped
 * table, while column metadata comes from the list given at construction rather than from the
 * table. The wrapper keeps its own open flag, and memory manager registration and grants go
 * straight to the table.
 */
package com.nortevik.client.sqlengine.executor.etree.relation;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.CursorType;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.IETNode;
import com.nortevik.client.sqlengine.executor.etree.IETNodeVisitor;
import com.nortevik.client.sqlengine.executor.etree.IMemManagerAgent;
import com.nortevik.client.sqlengine.executor.etree.IMemoryConsumer;
import com.nortevik.client.sqlengine.executor.etree.temptable.ITemporaryTable;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;

/**
 * A temporary table wrapper.
 */

public class ETTemporaryTableWrapper extends ETRelationalExpr
                                implements IMemoryConsumer {

    private final ITemporaryTable m_temporaryTable;
    private       boolean         m_isOpen;
    /**
     * Column descriptions indexed by column position; getColumn and getColumnCount read only this
     * list.
     */
    private final List<IColumn>   m_metadata;

    public ETTemporaryTableWrapper(
                    boolean[]       referencedColumns,
                    ITemporaryTable temporaryTable,
                    List<IColumn>   metadata) {

        super(referencedColumns);
        m_temporaryTable = temporaryTable;
        m_isOpen         = false;
        m_metadata       = metadata;
    }

    /*
     * ICursor
     */

    public void close(boolean force) {
        m_temporaryTable.close(force);
        m_isOpen = false;
    }

    /* Return true if open has been successfully called on this cursor. */
    public boolean isOpen() {
        // Set by open and cleared by close; reset does not change it, so a reset cursor still
        // reports open.
        return m_isOpen;
    }

    /* Move back to beforeFirst. */
    public void reset() throws ErrorException {
        m_temporaryTable.reset();
    }

    /*
     * IETNode
     */

    public <T> T acceptVisitor(IETNodeVisitor<T> visitor)
                                        throws ErrorException {
        return visitor.visit(this);
    }

    /**
     * Zero matches getChild, which throws for every index, so traversals treat this node as a
     * leaf.
     */
    public int getNumChildren() {
        /* No children. */
        return 0;
    }

    /*
     * IETExpr
     */

    public IColumn getColumn(int columnIdx) {
        // An index outside the list, such as 3 for a three-column list, makes List.get throw
        // IndexOutOfBoundsException.
        return m_metadata.get(columnIdx);
    }

    public int getColumnCount() {
        return m_metadata.size();
    }

    public long getRowCount() throws ErrorException {
        return m_temporaryTable.getRowCount();
    }

    /**
     * The requested cursor type is ignored; the table is opened the same way for every type.
     */
    public void open(CursorType cursorType) throws ErrorException {
        m_temporaryTable.open();
        // Set only after the table's open returns, so a failed open leaves the flag false.
        m_isOpen = true;
    }

    public boolean retrieveData(int    columnIndex,
                                ETDataRequest data) throws ErrorException {
        return m_temporaryTable.retrieveData(columnIndex, data);
    }

    /*
     * ETNodeBase
     */

    protected IETNode getChild(int childOrdinal)
                                    throws IndexOutOfBoundsException {

        /* No children. */
        throw new IndexOutOfBoundsException();
    }

    protected boolean doMove() throws ErrorException {
        return m_temporaryTable.moveToNextRow();
    }

    /*
     * IMemoryConsumer
     */

    public void registerManagerAgent(IMemManagerAgent managerAgent) {
        m_temporaryTable.registerManagerAgent(managerAgent);
    }

    /**
     * The grant is handed to the table unchanged, and its answer is returned as this node's
     * answer.
     */
    public long assign(long memGrant) {
        return m_temporaryTable.assign(memGrant);
    }

    public long getRequiredMemory() {
        return m_temporaryTable.getRequiredMemory();
    }
} // ETTemporaryTableWrapper
