package com.nortevik.client.sqlengine.parser.parsetree;

import com.nortevik.client.sqlengine.parser.type.PTNonterminalType;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.EnumMap;
import java.util.Map;

/**
 * A node for a grammar rule, with its children in named places.
 */
public class PTNonterminalNode implements IPTNode
{
    private final PTNonterminalType m_type;

    private final Map<PTPositionalType, IPTNode> m_children =
        new EnumMap<PTPositionalType, IPTNode>(PTPositionalType.class);

    public PTNonterminalNode(PTNonterminalType type)
    {
        m_type = type;
    }

    /**
     * Puts a child in its place.
     *
     * @return this node
     */
    public PTNonterminalNode addChild(PTPositionalType position, IPTNode child)
    {
        m_children.put(position, child);
        return this;
    }

    public PTNonterminalType getNonterminalType()
    {
        return m_type;
    }

    /**
     * @return the child in the place, or null if the node has none there
     */
    public IPTNode getChild(PTPositionalType position)
    {
        return m_children.get(position);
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
