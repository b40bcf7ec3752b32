/*
 * Gives every node type of the AE tree, including statements, relations, boolean and value
 * expressions and value lists, a visit method that forwards the node to the abstract defaultVisit.
 * A subclass overrides the types it handles and gets defaultVisit for the rest. No method here
 * descends into children, so any walk of the tree has to be written in defaultVisit or in the
 * overrides.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree;

import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEAnd;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEComparison;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEInPredicate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AELikePredicate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AENot;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AENullPredicate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEOr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEQuantifiedComparison;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEAggregate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEDistinct;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEJoin;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEProcedure;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEProject;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESelect;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESort;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESubQuery;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AETable;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEDelete;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEInsert;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEProcedureCall;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEQuery;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEUpdate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEAdd;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEColumnReference;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AECountStarAggrFn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEDefaultParameter;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEDivide;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEGeneralAggrFn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AELiteral;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEMultiply;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AENegate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEParameter;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEScalarFn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AESubtract;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A visitor whose visit methods all go to {@link #defaultVisit}; subclasses override those of the nodes they treat
 * differently.
 */
public abstract class AEDefaultVisitor<T> implements IAENodeVisitor<T>
{
    /**
     * The statement nodes come first. Each hands its node to defaultVisit typed only as IAENode,
     * so defaultVisit must test the type itself when it needs to tell the nodes apart.
     */
    @Override
    public T visit(AEQuery node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEInsert node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEUpdate node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEDelete node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEProcedureCall node) throws ErrorException
    {
        return defaultVisit(node);
    }

    /**
     * From AETable to AEProcedure come the relational nodes, forwarded the same way.
     */
    @Override
    public T visit(AETable node) throws ErrorException
    {
        return defaultVisit(node);
    }

    /**
     * The join's two sides and its condition are not visited here; a subclass that needs them must
     * reach them itself.
     */
    @Override
    public T visit(AEJoin node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AESelect node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEProject node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEAggregate node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AESort node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEDistinct node) throws ErrorException
    {
        return defaultVisit(node);
    }

    /**
     * Nothing inside a subquery node is visited by this method.
     */
    @Override
    public T visit(AESubQuery node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEProcedure node) throws ErrorException
    {
        return defaultVisit(node);
    }

    /**
     * The boolean nodes follow: AND, OR, NOT, comparisons and the four predicates.
     */
    @Override
    public T visit(AEAnd node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEOr node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AENot node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEComparison node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AENullPredicate node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEInPredicate node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AELikePredicate node) throws ErrorException
    {
        return defaultVisit(node);
    }

    /**
     * Each predicate type has its own method, so overriding the AEComparison method does not cover
     * AEQuantifiedComparison, which still goes to defaultVisit.
     */
    @Override
    public T visit(AEQuantifiedComparison node) throws ErrorException
    {
        return defaultVisit(node);
    }

    /**
     * The value nodes follow: the four arithmetic operators, negation, column references,
     * literals, parameters, and scalar and aggregate functions.
     */
    @Override
    public T visit(AEAdd node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AESubtract node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEMultiply node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEDivide node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AENegate node) throws ErrorException
    {
        return defaultVisit(node);
    }

    /**
     * A column reference reaches defaultVisit like any other value; nothing here resolves it.
     */
    @Override
    public T visit(AEColumnReference node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AELiteral node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEParameter node) throws ErrorException
    {
        return defaultVisit(node);
    }

    /**
     * DEFAULT arguments have a type of their own, apart from AEParameter, so overriding one method
     * leaves the other on defaultVisit.
     */
    @Override
    public T visit(AEDefaultParameter node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AEScalarFn node) throws ErrorException
    {
        return defaultVisit(node);
    }

    /**
     * The two aggregate kinds, general and COUNT(*), have separate methods, so a subclass that
     * handles aggregates must override both.
     */
    @Override
    public T visit(AEGeneralAggrFn node) throws ErrorException
    {
        return defaultVisit(node);
    }

    @Override
    public T visit(AECountStarAggrFn node) throws ErrorException
    {
        return defaultVisit(node);
    }

    /**
     * A value list is visited as one node; its members are not visited one by one here.
     */
    @Override
    public T visit(AEValueExprList node) throws ErrorException
    {
        return defaultVisit(node);
    }

    /**
     * Visits a node whose visit method is not overridden.
     */
    protected abstract T defaultVisit(IAENode node) throws ErrorException;
}
