package com.nortevik.client.sqlengine.dsiext.dataengine;

import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.sqlengine.aeprocessor.aetree.AEDefaultVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEAggregate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AETable;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEAggrFn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AECountStarAggrFn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEGeneralAggrFn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExpr;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Iterator;

/**
 * Offers an aggregation over a table to the DSII one item at a time. Either the DSII accepts every
 * item and supplies the rows, or passdown returns null and the SQL engine aggregates instead.
 */
public abstract class DSIExtAbstractAggregationHandler implements IAggregationHandler {
    @Override
    public DSIExtJResultSet passdown(AEAggregate aggr) {
        // Only aggregations whose operand is a table are passed down.
        assert aggr.getOperand() instanceof AETable;

        Iterator itr = aggr.getAggregationList().getChildItr();
        AEDefaultVisitor<Boolean> visitor = new AEDefaultVisitor<Boolean>() {
            @Override
            public Boolean visit(AEGeneralAggrFn node) throws ErrorException {
                return setAggregateFn(node.getAggrFnId(), node.getSetQuantifier() == AEAggrFn.AggrFnQuantifier.DISTINCT, 
                    node.getTypeMetadata(), node.getOperand());
            }

            @Override
            public Boolean visit(AECountStarAggrFn node) throws ErrorException {
                return setAggregateFn(node.getAggrFnId(), node.getSetQuantifier() == AEAggrFn.AggrFnQuantifier.DISTINCT,
                    node.getTypeMetadata());
            }
                
            // Any non-aggregate item in the aggregation list is a grouping expression.
            @Override
            protected Boolean defaultVisit(IAENode node) {
                // A non-aggregate item is only expected when the aggregation has a grouping list.
                assert (aggr.hasGroupingList());
                return setGroupingExpr((AEValueExpr)node);
            }
        };

        // Stays true for an empty aggregation list, in which case takeResult is called straight
        // away.
        boolean shouldPassdown = true;
        while (itr.hasNext()) {
            try {
                shouldPassdown = ((AEValueExpr) itr.next()).acceptVisitor(visitor);
                // Stops at the first item the DSII declines; the items after it are never offered.
                if (!shouldPassdown) {
                    break;
                }
            } catch (ErrorException ex) {
                // passdown declares no checked exceptions, so a failing item surfaces as a runtime
                // exception.
                throw SQLEngineExceptionFactory.runtimeException(ex);
            }
        }
        if (shouldPassdown) {
            return takeResult();
        } else {
            return null;
        }
    }

    protected abstract DSIExtJResultSet takeResult();

    /**
     * Takes an aggregate function and (optionally, a list of expressions to associate with it).
     * <p>
     *  Example 1: for the aggregation "select avg(col1) ",  the description consists of a field 
     *             expression col1 and aggregation function defintion for 'avg' 
     *  Example 2: for count(*) the description consists of no expressions but the count(*) definition
     *  Example 3: for max( col1), one field expression described by col1 and an aggregation function
     *               described by 'max'
     *  Example 4: for count(distinct (col1, col2), there are two columns col1 and col2, the
     *             expressions describe each column and then there describes the aggregation function
     *               'count'
     * @throws ErrorException
     */
    protected boolean setAggregateFn(AEAggrFn.AggrFnId aggrFnId, boolean isDistinct, TypeMetadata metadata, AEValueExpr... expr) throws ErrorException {
    	// Drops the metadata by default. A DSII must override one of the two overloads, because
    	// the plain overload throws if neither is overridden.
    	return setAggregateFn(aggrFnId, isDistinct, expr);
    }

    protected boolean setAggregateFn(AEAggrFn.AggrFnId aggrFnId, boolean isDistinct, AEValueExpr... expr) throws ErrorException {
    	throw SQLEngineExceptionFactory.invalidOperationException("setAggregateFn: the DSII did not override this method.");
    }

    /** Returns whether the DSII handles the given grouping expression. */
    protected abstract boolean setGroupingExpr(AEValueExpr expr);
}
