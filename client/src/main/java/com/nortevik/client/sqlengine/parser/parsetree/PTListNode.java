/*
 * Keeps an ordered list of child nodes of one list kind. addChild returns the node so calls can
 * chain, and getChildItr yields the children in the order they were added.
 */
package com.nortevik.client.sqlengine.parser.parsetree;

import com.nortevik.client.sqlengine.parser.type.PTListType;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node for a list of nodes of one kind.
 */
public class PTListNode implements IPTNode
{
    private final PTListType m_type;

    /**
     * Duplicates and nulls are kept as added, and a node with no children is allowed.
     */
    private final List<IPTNode> m_children = new ArrayList<IPTNode>();

    public PTListNode(PTListType type)
    {
        m_type = type;
    }

    /**
     * @return this node
     */
    public PTListNode addChild(IPTNode child)
    {
        m_children.add(child);
        return this;
    }

    public PTListType getListType()
    {
        return m_type;
    }

    public Iterator<IPTNode> getChildItr()
    {
        // This is the list's own iterator, so calling its remove changes the node.
        return m_children.iterator();
    }

    public int numChildren()
    {
        return m_children.size();
    }

    @Override
    public <T> T acceptVisitor(IPTVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
