/*
 * Holds a literal value set at construction and answers every read with it. retrieveData puts the
 * value into the request's wrapper and, for character or binary columns, cuts that wrapper down to
 * the requested part. It has no children, and open and close only flip a flag.
 */
package com.nortevik.client.sqlengine.executor.etree.value;

import com.nortevik.client.sqlengine.executor.datawrapper.DefaultSqlDataWrapper;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.IETNode;
import com.nortevik.client.sqlengine.executor.etree.IETNodeVisitor;
import com.nortevik.client.sqlengine.executor.etree.util.DataRetrievalUtil;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A literal value of the execution tree.
 */
public class ETConstant extends ETValueExpr
{
    private final ISqlDataWrapper m_value;

    private boolean m_isOpen;

    /**
     * @param value the value
     */
    public ETConstant(ISqlDataWrapper value)
    {
        m_value = value;
    }

    @Override
    public boolean retrieveData(ETDataRequest request) throws ErrorException
    {
        ISqlDataWrapper data = request.getData();
        // The whole value goes in first because the cutting below works on what the request's
        // wrapper holds.
        DefaultSqlDataWrapper.setDataWrapperFromDataWrapper(m_value, data);
        if (request.getMetadata().isCharacterType())
        {
            // Example: a 10-character value read with offset 4 and max size 6 bytes gives
            // characters 2 to 4 and returns true, since characters remain.
            return DataRetrievalUtil.retrieveCharData(data, request.getOffset(), request.getMaxSize());
        }
        if (request.getMetadata().isBinaryType())
        {
            return DataRetrievalUtil.retrieveBinaryData(data, request.getOffset(), request.getMaxSize());
        }
        // Other types are given whole, so nothing is left.
        return false;
    }

    @Override
    public <T> T acceptVisitor(IETNodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public int getNumChildren()
    {
        return 0;
    }

    @Override
    protected IETNode getChild(int index) throws IndexOutOfBoundsException
    {
        throw new IndexOutOfBoundsException("index: " + index);
    }

    @Override
    public void open()
    {
        m_isOpen = true;
    }

    @Override
    public void close(boolean releaseRequiredResources)
    {
        m_isOpen = false;
    }

    @Override
    public boolean isOpen()
    {
        return m_isOpen;
    }

    /**
     * Nothing to rewind, since the value is the same on every read.
     */
    @Override
    public void reset()
    {
    }
}
