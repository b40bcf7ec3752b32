package com.nortevik.client.sqlengine.aeprocessor.aetree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the AE nodes: the parent link, the children in the order the node adopted them, and equivalence by
 * identity, which a node that can be compared by content overrides.
 */
public abstract class AENode implements IAENode
{
    private IAENode m_parent;

    private final List<IAENode> m_children = new ArrayList<IAENode>();

    @Override
    public IAENode getParent()
    {
        return m_parent;
    }

    @Override
    public void setParent(IAENode parent)
    {
        m_parent = parent;
    }

    @Override
    public Iterator<? extends IAENode> getChildItr()
    {
        return m_children.iterator();
    }

    @Override
    public int getNumChildren()
    {
        return m_children.size();
    }

    @Override
    public boolean isEquivalent(IAENode node)
    {
        return this == node;
    }

    /**
     * Makes the child, unless it is null, the node's next child.
     *
     * @return the child
     */
    protected <N extends IAENode> N adopt(N child)
    {
        if (null != child)
        {
            child.setParent(this);
            m_children.add(child);
        }
        return child;
    }
}
