package com.nortevik.client.sqlengine.executor.etree;

import java.util.AbstractList;
import java.util.Iterator;

/**
 * Base of the execution tree's expressions, relational and value: the children by index, and the log name.
 */
public abstract class ETExprNode implements IETNode
{
    @Override
    public Iterator<? extends IETNode> getChildItr()
    {
        return new AbstractList<IETNode>()
        {
            @Override
            public IETNode get(int index)
            {
                return getChild(index);
            }

            @Override
            public int size()
            {
                return getNumChildren();
            }
        }.iterator();
    }

    @Override
    public String getLogString()
    {
        return getClass().getSimpleName();
    }

    /**
     * @param index the position of the child
     * @throws IndexOutOfBoundsException there is no child at the position
     */
    protected abstract IETNode getChild(int index) throws IndexOutOfBoundsException;
}
