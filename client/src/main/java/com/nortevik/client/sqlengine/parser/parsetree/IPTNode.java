package com.nortevik.client.sqlengine.parser.parsetree;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A node of the parse tree the SQL engine's parser builds.
 */
public interface IPTNode
{
    /**
     * @return true for the node standing for an optional part that is absent
     */
    default boolean isEmptyNode()
    {
        return false;
    }

    /**
     * Calls the visitor's visit method for the node's own class.
     */
    <T> T acceptVisitor(IPTVisitor<T> visitor) throws ErrorException;
}
