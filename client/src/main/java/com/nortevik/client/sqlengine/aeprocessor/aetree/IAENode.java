package com.nortevik.client.sqlengine.aeprocessor.aetree;

import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Iterator;

/**
 * A node of the algebraic expression (AE) tree the SQL engine builds from a parse tree: a statement, a relational
 * expression, a boolean expression or a value expression.
 */
public interface IAENode
{
    /**
     * Calls the visitor's visit method for the node's own class.
     */
    <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException;

    /**
     * @return the node's children, relational ones first
     */
    Iterator<? extends IAENode> getChildItr();

    int getNumChildren();

    /**
     * @return whether the node stands for the same expression as this one
     */
    boolean isEquivalent(IAENode node);

    /**
     * @return the node this one is a child of, or null for a root
     */
    IAENode getParent();

    void setParent(IAENode parent);
}
