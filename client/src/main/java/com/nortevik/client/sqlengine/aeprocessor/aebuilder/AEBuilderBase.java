/*
 * Serves as the default visitor for AE builders: every visit method rejects its node kind with an
 * invalid parse tree error. A subclass therefore overrides only the visits for the node kinds it
 * accepts, and build sends a node to the matching visit through acceptVisitor. The builder also
 * holds the query scope it builds in, which subclasses read through getQueryScope. getIdentifiers
 * is a shared helper that flattens identifier nodes into a list of names.
 */
package com.nortevik.client.sqlengine.aeprocessor.aebuilder;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.parsetree.IPTNode;
import com.nortevik.client.sqlengine.parser.parsetree.IPTVisitor;
import com.nortevik.client.sqlengine.parser.parsetree.PTDynamicParameterNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTEmptyNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTFlagNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTIdentifierNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTListNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTLiteralNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the AE builders: a builder visits a parse tree node and returns the AE node it stands for. A node kind a
 * builder does not take is an invalid parse tree.
 */
public abstract class AEBuilderBase<T> implements IPTVisitor<T>
{
    /**
     * The scope is fixed for the builder's lifetime, and subclasses pass it on to the nested
     * builders they create.
     */
    private final AEQueryScope m_queryScope;

    protected AEBuilderBase(AEQueryScope queryScope)
    {
        m_queryScope = queryScope;
    }

    public AEQueryScope getQueryScope()
    {
        return m_queryScope;
    }

    /**
     * @return the AE node of the parse tree node
     */
    public T build(IPTNode node) throws ErrorException
    {
        if (null == node)
        {
            // A missing node fails with the same error as a node of the wrong kind.
            throw SQLEngineExceptionFactory.invalidParseTreeException();
        }
        // The node calls back the visit overload for its own class, which is either a subclass
        // override or one of the rejecting defaults below.
        return node.acceptVisitor(this);
    }

    @Override
    public T visit(PTNonterminalNode node) throws ErrorException
    {
        // Each default throws, so a node kind can only produce a result through an override.
        throw SQLEngineExceptionFactory.invalidParseTreeException();
    }

    @Override
    public T visit(PTListNode node) throws ErrorException
    {
        throw SQLEngineExceptionFactory.invalidParseTreeException();
    }

    @Override
    public T visit(PTFlagNode node) throws ErrorException
    {
        throw SQLEngineExceptionFactory.invalidParseTreeException();
    }

    @Override
    public T visit(PTIdentifierNode node) throws ErrorException
    {
        throw SQLEngineExceptionFactory.invalidParseTreeException();
    }

    @Override
    public T visit(PTLiteralNode node) throws ErrorException
    {
        throw SQLEngineExceptionFactory.invalidParseTreeException();
    }

    @Override
    public T visit(PTDynamicParameterNode node) throws ErrorException
    {
        throw SQLEngineExceptionFactory.invalidParseTreeException();
    }

    @Override
    public T visit(PTEmptyNode node) throws ErrorException
    {
        throw SQLEngineExceptionFactory.invalidParseTreeException();
    }

    /**
     * @param node an identifier, or a list of them (e.g. the parts of a qualified name)
     * @return the identifiers
     */
    protected static List<String> getIdentifiers(IPTNode node) throws ErrorException
    {
        List<String> identifiers = new ArrayList<String>();
        // Identifiers are collected depth first in child order, so a list holding a and a list of
        // b and c gives [a, b, c].
        if (node instanceof PTIdentifierNode)
        {
            identifiers.add(((PTIdentifierNode) node).getIdentifier());
        }
        else if (node instanceof PTListNode)
        {
            // An empty list gives an empty result.
            for (Iterator<IPTNode> parts = ((PTListNode) node).getChildItr(); parts.hasNext();)
            {
                identifiers.addAll(getIdentifiers(parts.next()));
            }
        }
        else
        {
            // A node of any other kind, even one nested deep inside a list, makes the whole call
            // fail.
            throw SQLEngineExceptionFactory.invalidParseTreeException();
        }
        return identifiers;
    }
}
