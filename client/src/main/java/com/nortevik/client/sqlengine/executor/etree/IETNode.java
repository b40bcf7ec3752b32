package com.nortevik.client.sqlengine.executor.etree;

import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Iterator;

/**
 * A node of the execution tree (ET), which the SQL engine's executor runs.
 */
public interface IETNode
{
    <T> T acceptVisitor(IETNodeVisitor<T> visitor) throws ErrorException;

    Iterator<? extends IETNode> getChildItr();

    int getNumChildren();

    /**
     * @return how the node is named in the log
     */
    String getLogString();
}
