/*
 * Declares a visitor over the execution tree whose methods return T. Each node kind listed has its
 * own visit overload, and a node's acceptVisitor calls the overload matching its own class, as
 * ETConstant does by passing this. Errors thrown by a visit pass out through acceptVisitor.
 */
package com.nortevik.client.sqlengine.executor.etree;

import com.nortevik.client.sqlengine.executor.etree.relation.ETSubQuery;
import com.nortevik.client.sqlengine.executor.etree.relation.ETTemporaryTableWrapper;
import com.nortevik.client.sqlengine.executor.etree.statement.ETCreateTable;
import com.nortevik.client.sqlengine.executor.etree.statement.ETDropTable;
import com.nortevik.client.sqlengine.executor.etree.statement.ETProcedureCall;
import com.nortevik.client.sqlengine.executor.etree.value.ETConstant;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueSubQuery;
import com.nortevik.client.sqlengine.executor.etree.value.scalar.ETScalarFn;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A visitor of the execution tree: one visit method for each kind of node.
 */
public interface IETNodeVisitor<T>
{
    /**
     * Adding a node kind needs a new overload here, which every implementing visitor must then
     * provide.
     */
    T visit(ETCreateTable node) throws ErrorException;

    T visit(ETDropTable node) throws ErrorException;

    T visit(ETProcedureCall node) throws ErrorException;

    T visit(ETSubQuery node) throws ErrorException;

    T visit(ETTemporaryTableWrapper node) throws ErrorException;

    T visit(ETValueSubQuery node) throws ErrorException;

    T visit(ETConstant node) throws ErrorException;

    T visit(ETScalarFn node) throws ErrorException;
}
