package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.IETNode;
import com.nortevik.client.sqlengine.executor.etree.IETNodeVisitor;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the scalar functions of the execution tree: the arguments, each read into a request of its own column,
 * and the metadata of the result. A subclass computes its value from the arguments in retrieveData.
 */
public abstract class ETScalarFn extends ETValueExpr
{
    private final IColumn m_resultMetadata;

    private final List<ETValueExpr> m_arguments;

    private final List<IColumn> m_argumentMetadata;

    private final List<ETDataRequest> m_argumentRequests = new ArrayList<ETDataRequest>();

    private final boolean[] m_hasMoreData;

    private boolean m_isOpen;

    /**
     * @param resultMetadata the column of the function's result
     * @param arguments the arguments
     * @param argumentMetadata the column of each argument
     */
    protected ETScalarFn(
        IColumn resultMetadata,
        List<? extends ETValueExpr> arguments,
        List<IColumn> argumentMetadata) throws ErrorException
    {
        m_resultMetadata = resultMetadata;
        m_arguments = new ArrayList<ETValueExpr>(arguments);
        m_argumentMetadata = argumentMetadata;
        for (IColumn column : argumentMetadata)
        {
            m_argumentRequests.add(new ETDataRequest(column));
        }
        m_hasMoreData = new boolean[m_arguments.size()];
    }

    /**
     * Reads all of an argument's value.
     *
     * @param index the 0-based argument
     */
    protected ISqlDataWrapper getArgumentData(int index) throws ErrorException
    {
        return getArgumentData(index, 0, -1);
    }

    /**
     * Reads part of an argument's character or binary value.
     *
     * @param index the 0-based argument
     * @param offset the bytes of the value to skip
     * @param maxSize the most bytes to read, -1 for all
     */
    protected ISqlDataWrapper getArgumentData(int index, long offset, long maxSize) throws ErrorException
    {
        ETDataRequest request = m_argumentRequests.get(index);
        request.setOffset(offset);
        request.setMaxBytes(maxSize);
        m_hasMoreData[index] = m_arguments.get(index).retrieveData(request);
        return request.getData();
    }

    /**
     * @return whether more of the argument's value is left after the part last read
     */
    protected boolean hasMoreData(int index)
    {
        return m_hasMoreData[index];
    }

    protected IColumn getResultMetadata()
    {
        return m_resultMetadata;
    }

    protected IColumn getInputMetadata(int index)
    {
        return m_argumentMetadata.get(index);
    }

    @Override
    public void registerWarningListener(IWarningListener listener)
    {
        super.registerWarningListener(listener);
        for (ETValueExpr argument : m_arguments)
        {
            argument.registerWarningListener(listener);
        }
    }

    @Override
    public <T> T acceptVisitor(IETNodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public int getNumChildren()
    {
        return m_arguments.size();
    }

    @Override
    protected IETNode getChild(int index) throws IndexOutOfBoundsException
    {
        return m_arguments.get(index);
    }

    @Override
    public void open() throws ErrorException
    {
        for (ETValueExpr argument : m_arguments)
        {
            argument.open();
        }
        m_isOpen = true;
    }

    @Override
    public void close(boolean releaseRequiredResources)
    {
        for (ETValueExpr argument : m_arguments)
        {
            argument.close(releaseRequiredResources);
        }
        m_isOpen = false;
    }

    @Override
    public boolean isOpen()
    {
        return m_isOpen;
    }

    @Override
    public void reset() throws ErrorException
    {
        for (ETValueExpr argument : m_arguments)
        {
            argument.reset();
        }
    }
}
