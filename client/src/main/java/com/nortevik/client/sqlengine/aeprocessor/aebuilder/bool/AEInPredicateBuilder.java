/*
 * Turns an IN parse-tree node into a boolean algebraic expression. The left-hand row values are
 * built by AERowValueListBuilder, and the right-hand side is either a literal list of value
 * expressions or a subquery. In the list branch each item is built with AEValueExprBuilder. In the
 * subquery branch an AERelationalExprBuilder builds the inner relation, which is wrapped in an
 * AESubQuery that records whether the query is correlated. The resulting AEInPredicate is wrapped
 * in AENot when the IS_OR_IS_NOT flag is NOT, and any node of an unexpected shape ends in an
 * invalid-parse-tree exception.
 */
package com.nortevik.client.sqlengine.aeprocessor.aebuilder.bool;

import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEBuilderBase;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEQueryScope;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.relation.AERelationalExprBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.value.AERowValueListBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.value.AEValueExprBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEInPredicate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AENot;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AERelationalExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESubQuery;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.parsetree.IPTNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTFlagNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTListNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.sqlengine.parser.type.PTFlagType;
import com.nortevik.client.sqlengine.parser.type.PTListType;
import com.nortevik.client.sqlengine.parser.type.PTNonterminalType;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Iterator;

/**
 * <Pre>
 *
 *  Sub-builder for:
 *     IN
 *
 * </Pre>
 *
 */
public class AEInPredicateBuilder extends AEBuilderBase<AEBooleanExpr>
{
    // *****************************************************
    // Constructors
    // *****************************************************
    protected AEInPredicateBuilder(final AEQueryScope queryScope)
    {
        // The scope given here is handed to every sub-builder created in visit, and its data
        // engine supplies the context passed to AEInPredicate.
        super(queryScope);
    }

    // *****************************************************
    // Overrides
    // *****************************************************
    /**
     * {@inheritDoc}
     */
    @Override
    public AEBooleanExpr visit(PTNonterminalNode nonterminalNode) throws ErrorException
    {       
        // Only a non-null IN node is accepted; a null node or any other node type falls through to
        // the exception in the final else.
        if (nonterminalNode != null &&
            nonterminalNode.getNonterminalType() == PTNonterminalType.IN)
        {
            // The left-hand row values come from the ROW_VALUE_CONSTRUCTOR child and are built
            // before the right side is inspected, so both branches below share them.
            final AEValueExprList rowValueExprList = new AERowValueListBuilder(getQueryScope())
                .build(
                        nonterminalNode.getChild(
                                PTPositionalType.ROW_VALUE_CONSTRUCTOR));
            // PREDICATE_VALUE decides the form: a list node means x IN (a, b, c), a nonterminal
            // node means x IN (SELECT ...).
            final IPTNode valueExprNode = nonterminalNode.getChild(
                    PTPositionalType.PREDICATE_VALUE);
            
            // Set in exactly one of the two branches below; the third branch throws, so it is
            // never null when the NOT check runs.
            AEBooleanExpr inPredicate = null;
            if (valueExprNode instanceof PTListNode)
            {
                // Value list
                //
                final PTListNode valuesListNode = (PTListNode) valueExprNode;
                // A list of any other type is rejected rather than read as values.
                if (valuesListNode.getListType() != PTListType.VALUE_LIST)
                {
                    throw SQLEngineExceptionFactory.invalidParseTreeException();
                }
                
                // Map list of value expressions
                //
                final AEValueExprList valuesList = new AEValueExprList();
                // Items keep their parse order, so IN (1, 2, 3) yields three value expressions in
                // that order; an empty list node yields an empty AEValueExprList without error.
                for(Iterator<IPTNode> valueExprItr = valuesListNode.getChildItr(); 
                        valueExprItr.hasNext();)
                {
                    valuesList.addNode(
                            new AEValueExprBuilder(getQueryScope())
                                .build(valueExprItr.next()));
                }
                
                inPredicate = new AEInPredicate(getQueryScope().getDataEngine().getContext(), 
                        rowValueExprList, valuesList);
            } 
            else if (valueExprNode instanceof PTNonterminalNode)
            {
                // Sub query
                //
                final PTNonterminalNode nonterminalValueExprNode = (PTNonterminalNode) valueExprNode;
                // Only a SUBQUERY nonterminal is valid here; its single child holds the relational
                // expression.
                if (nonterminalValueExprNode.getNonterminalType() != PTNonterminalType.SUBQUERY)
                {
                    throw SQLEngineExceptionFactory.invalidParseTreeException();
                }
                
                // SubQueries needs to know if the whole query is correlated. 
                // The RelationalExprBuilder can tell that to us and the AESubQuery object can hold it.
                AERelationalExprBuilder relationalExprBuilder = new AERelationalExprBuilder(
                        getQueryScope(), true);
                // The correlation flag is read from the builder only after this build call, which
                // is the order the constructor call below depends on.
                AERelationalExpr relationalExpr = relationalExprBuilder.build(nonterminalValueExprNode
                        .getChild(PTPositionalType.SINGLE_CHILD));
                              
                // The false argument marks this subquery as an IN operand rather than an EXISTS
                // test.
                inPredicate = new AEInPredicate(getQueryScope().getDataEngine().getContext(), 
                        rowValueExprList,
                        new AESubQuery(
                                relationalExpr,
                                relationalExprBuilder.isQueryCorrelated(), 
                                false /*isExists*/));
            }
            else
            {
                // Any other child kind, including a missing node, which fails both instanceof
                // tests, is an invalid tree.
                throw SQLEngineExceptionFactory.invalidParseTreeException();
            }

            // Invert predicate if needed
            //
            final IPTNode isOrNotNode = nonterminalNode.getChild(PTPositionalType.IS_OR_IS_NOT);
            // A missing child also fails this instanceof test, so null is rejected here too.
            if (!(isOrNotNode instanceof PTFlagNode))
            {
                // Bad node.
                //
                throw SQLEngineExceptionFactory.invalidParseTreeException();
            }
            
            final PTFlagNode isOrNotFlagNode = (PTFlagNode) isOrNotNode;
            // For x NOT IN (1, 2) the result is AENot over the AEInPredicate; any other flag value
            // leaves the predicate unwrapped.
            if (PTFlagType.NOT == isOrNotFlagNode.getFlagType())
            {
                inPredicate = new AENot(inPredicate);
            }
            
            return inPredicate;
        }
        else
        {
            throw SQLEngineExceptionFactory.invalidParseTreeException();
        }
    }

}
