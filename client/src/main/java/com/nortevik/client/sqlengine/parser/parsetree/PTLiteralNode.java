package com.nortevik.client.sqlengine.parser.parsetree;

import com.nortevik.client.sqlengine.parser.type.PTLiteralType;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A node for a literal: its kind and its text (a string's value without quotes, a date's value).
 */
public class PTLiteralNode implements IPTNode
{
    private final PTLiteralType m_type;

    private final String m_value;

    public PTLiteralNode(PTLiteralType type, String value)
    {
        m_type = type;
        m_value = value;
    }

    public PTLiteralType getLiteralType()
    {
        return m_type;
    }

    public String getValue()
    {
        return m_value;
    }

    @Override
    public <T> T acceptVisitor(IPTVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
