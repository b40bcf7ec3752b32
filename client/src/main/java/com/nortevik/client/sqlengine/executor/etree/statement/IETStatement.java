package com.nortevik.client.sqlengine.executor.etree.statement;

import com.nortevik.client.sqlengine.executor.etree.IETNode;
import com.nortevik.client.sqlengine.executor.etree.value.ETParameter;

import java.util.Map;

/**
 * The root of the execution tree of one statement.
 */
public interface IETStatement extends IETNode
{
    /**
     * @return whether the statement's result is a result set rather than a row count
     */
    boolean isResultSet();

    /**
     * @return the parameters bound to the statement, by 1-based index
     */
    Map<Integer, ETParameter> getParameters();
}
