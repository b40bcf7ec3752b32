package com.nortevik.client.sqlengine.executor.etree.relation;

import com.nortevik.client.dsi.dataengine.utilities.CursorType;
import com.nortevik.client.sqlengine.executor.etree.IETNode;
import com.nortevik.client.sqlengine.executor.etree.IETUnaryNode;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * <P>ETUnaryRelationalExpressions are nodes in an ExecutionTree that have one child and
 * are relational expressions.</P>
 *
 * @see com.nortevik.client.sqlengine.executor.etree.IETUnaryNode
 * @see com.nortevik.client.sqlengine.executor.etree.relation.ETRelationalExpr
 */
public abstract class ETUnaryRelationalExpr extends ETRelationalExpr
                                                    implements IETUnaryNode<ETRelationalExpr> {

    /* The operand of this expression. */
    private ETRelationalExpr m_operand;

    /**
     * <P>Construct a new ETUnaryRelationalExpr object and initialize all instance variables
     * to their correct values.</P>
     *
     * @param operand The operand of this expression.
     * @param expReferences which columns, or outer references, the rest of the tree reads
     */
    ETUnaryRelationalExpr(ETRelationalExpr operand, boolean[] expReferences) {

        super(expReferences);

        m_operand = operand;
    }

    /*
     * ICursor
     */

    public void close(boolean force) {
        // Cursor operations delegate to the single operand. Subclasses override them where the
        // node must behave differently.
        m_operand.close(force);
    }

    public int getNumChildren() {
        // There is always exactly one child, at index 0, which matches getChild.
        return 1;
    }

    // IETUnaryNode

    public ETRelationalExpr getOperand() {
        return m_operand;
    }

    public boolean isOpen() {
        return m_operand.isOpen();
    }

    public void open(CursorType cursorType) throws ErrorException {
        m_operand.open(cursorType);
    }

    /**
     * <P>Moves the cursor back to BEFORE_FIRST.</P>
     *
     * @throws ErrorException
     */

    public void reset() throws ErrorException {
        // Only the operand is rewound, because this node keeps no cursor position of its own.
        m_operand.reset();
    }

    /**
     * <P>Returns the operand of this expression.</P>
     *
     * <P>Returns the element at the specified position in this list of children.</P>
     *
     * @param index Position of the child.
     * @return This expression's operand.
     */
    protected IETNode getChild(int index) throws IndexOutOfBoundsException {
        // Only index 0 is valid. Any other index, negative ones included, throws
        // IndexOutOfBoundsException.
        if (0 == index) {
            return m_operand;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
} // ETUnaryRelationalExpr
