package com.nortevik.client.sqlengine.parser.parsetree;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The node in the place of an optional part that is absent, e.g. the escape character of a LIKE without ESCAPE.
 */
public final class PTEmptyNode implements IPTNode
{
    public static final PTEmptyNode INSTANCE = new PTEmptyNode();

    private PTEmptyNode()
    {
    }

    @Override
    public boolean isEmptyNode()
    {
        return true;
    }

    @Override
    public <T> T acceptVisitor(IPTVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
