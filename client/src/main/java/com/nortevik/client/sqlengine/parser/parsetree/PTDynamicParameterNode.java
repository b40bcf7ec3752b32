package com.nortevik.client.sqlengine.parser.parsetree;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A node for a parameter marker (?), with its 1-based index in the statement.
 */
public class PTDynamicParameterNode implements IPTNode
{
    private final int m_index;

    public PTDynamicParameterNode(int index)
    {
        m_index = index;
    }

    public int getIndex()
    {
        return m_index;
    }

    @Override
    public <T> T acceptVisitor(IPTVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
