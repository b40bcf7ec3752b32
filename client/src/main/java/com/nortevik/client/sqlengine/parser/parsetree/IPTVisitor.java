package com.nortevik.client.sqlengine.parser.parsetree;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A visitor of the parse tree: one visit method per node class.
 */
public interface IPTVisitor<T>
{
    T visit(PTNonterminalNode node) throws ErrorException;

    T visit(PTListNode node) throws ErrorException;

    T visit(PTFlagNode node) throws ErrorException;

    T visit(PTIdentifierNode node) throws ErrorException;

    T visit(PTLiteralNode node) throws ErrorException;

    T visit(PTDynamicParameterNode node) throws ErrorException;

    T visit(PTEmptyNode node) throws ErrorException;
}
