/*
 * Defines double dispatch over the AE tree: a node's acceptVisitor calls visitor.visit(this), and
 * Java picks the overload from the static type of this, so each concrete node class overrides
 * acceptVisitor itself and needs its own method here. Abstract bases such as AENode and
 * AEBinaryBooleanExpr have none. T is whatever the visitor computes per node, and ErrorException
 * from a visit passes straight up through acceptVisitor. Adding a node class means adding an
 * overload here and implementing it in every visitor. Descending into children is the visitor's
 * job, done through the getters or getChildItr.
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
 * A visitor of the AE tree: one visit method per node class.
 */
public interface IAENodeVisitor<T>
{
    /**
     * The statement nodes come first; the relational, boolean and value nodes follow in that
     * order, matching the import groups.
     */
    T visit(AEQuery node) throws ErrorException;

    T visit(AEInsert node) throws ErrorException;

    T visit(AEUpdate node) throws ErrorException;

    T visit(AEDelete node) throws ErrorException;

    T visit(AEProcedureCall node) throws ErrorException;

    T visit(AETable node) throws ErrorException;

    /**
     * The join condition is null for a cross join, so a visitor must check it before descending;
     * the column count is the sum of both operands' counts.
     */
    T visit(AEJoin node) throws ErrorException;

    T visit(AESelect node) throws ErrorException;

    T visit(AEProject node) throws ErrorException;

    /**
     * The column count is the size of the aggregation list, not the grouping list; with an empty
     * grouping list, hasGroupingList is false and all rows form one group.
     */
    T visit(AEAggregate node) throws ErrorException;

    /**
     * isAscending returns null for a key with no written direction, so the visitor decides what an
     * unwritten direction means.
     */
    T visit(AESort node) throws ErrorException;

    T visit(AEDistinct node) throws ErrorException;

    T visit(AESubQuery node) throws ErrorException;

    /**
     * The procedure may be null, and then the column count is 0 and the expected parameter
     * metadata is an empty list.
     */
    T visit(AEProcedure node) throws ErrorException;

    T visit(AEAnd node) throws ErrorException;

    T visit(AEOr node) throws ErrorException;

    T visit(AENot node) throws ErrorException;

    T visit(AEComparison node) throws ErrorException;

    T visit(AENullPredicate node) throws ErrorException;

    /**
     * The right operand is typed IAENode and is either an AEValueExprList or an AESubQuery, so the
     * visitor tells them apart by class or calls acceptVisitor on it.
     */
    T visit(AEInPredicate node) throws ErrorException;

    /**
     * The escape character may be null and is then not among the node's children.
     */
    T visit(AELikePredicate node) throws ErrorException;

    T visit(AEQuantifiedComparison node) throws ErrorException;

    T visit(AEAdd node) throws ErrorException;

    T visit(AESubtract node) throws ErrorException;

    T visit(AEMultiply node) throws ErrorException;

    T visit(AEDivide node) throws ErrorException;

    T visit(AENegate node) throws ErrorException;

    T visit(AEColumnReference node) throws ErrorException;

    T visit(AELiteral node) throws ErrorException;

    T visit(AEParameter node) throws ErrorException;

    T visit(AEDefaultParameter node) throws ErrorException;

    T visit(AEScalarFn node) throws ErrorException;

    T visit(AEGeneralAggrFn node) throws ErrorException;

    T visit(AECountStarAggrFn node) throws ErrorException;

    /**
     * Value lists are nodes themselves, so the operands of IN, IS NULL, grouping, projection and
     * sort keys arrive here when a visitor descends into them.
     */
    T visit(AEValueExprList node) throws ErrorException;
}
