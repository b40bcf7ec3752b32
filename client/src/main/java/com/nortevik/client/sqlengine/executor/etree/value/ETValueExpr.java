package com.nortevik.client.sqlengine.executor.etree.value;

import com.nortevik.client.sqlengine.executor.IWarningSource;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.ETExprNode;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A value expression of the execution tree: opened, then asked for its value for the current rows, and closed.
 */
public abstract class ETValueExpr extends ETExprNode implements IWarningSource
{
    private IWarningListener m_warningListener;

    @Override
    public void registerWarningListener(IWarningListener listener)
    {
        m_warningListener = listener;
    }

    /**
     * @return the listener that the expression's warnings go to, null if none was registered
     */
    public IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    /**
     * Puts the value, or the part of a character or binary value that the request asks for, into the request.
     *
     * @return whether more of a character or binary value is left
     */
    public abstract boolean retrieveData(ETDataRequest request) throws ErrorException;

    public abstract void open() throws ErrorException;

    /**
     * @param releaseRequiredResources whether to release all resources, also those kept to open again
     */
    public abstract void close(boolean releaseRequiredResources);

    public abstract boolean isOpen();

    /**
     * Prepares the expression to be evaluated again from the start.
     */
    public abstract void reset() throws ErrorException;
}
