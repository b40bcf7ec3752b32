/*
 * A leaf of the parse tree that holds one identifier string, kept exactly as it was given.
 */
package com.nortevik.client.sqlengine.parser.parsetree;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A node for an identifier, without its quotes.
 */
public class PTIdentifierNode implements IPTNode
{
    private final String m_identifier;

    public PTIdentifierNode(String identifier)
    {
        m_identifier = identifier;
    }

    public String getIdentifier()
    {
        return m_identifier;
    }

    @Override
    public <T> T acceptVisitor(IPTVisitor<T> visitor) throws ErrorException
    {
        // The static type of this selects the visitor's identifier overload, so no type test is
        // needed.
        return visitor.visit(this);
    }
}
