package com.nortevik.client.sqlengine.parser.parsetree;

import com.nortevik.client.sqlengine.parser.type.PTFlagType;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A node for a keyword that qualifies its parent, e.g. NOT, DISTINCT, ALL.
 */
public class PTFlagNode implements IPTNode
{
    private final PTFlagType m_type;

    public PTFlagNode(PTFlagType type)
    {
        m_type = type;
    }

    public PTFlagType getFlagType()
    {
        return m_type;
    }

    @Override
    public <T> T acceptVisitor(IPTVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
