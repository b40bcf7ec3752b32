/*
 * Turns a quantified comparison such as x > ALL (SELECT ...) into an AEQuantifiedComparison.
 * AEBuilderCheck first verifies the node type and that it has exactly four children of the
 * expected kinds, which lets the later casts run without further tests. The left side is limited
 * to one value expression and the subquery to one column; anything wider raises a
 * feature-not-implemented exception. The subquery is built by an AERelationalExprBuilder whose
 * correlation flag is carried into an AESubQuery, and the comparison operator and the ALL or ANY
 * quantifier are mapped from their parse nodes.
 */
package com.nortevik.client.sqlengine.aeprocessor.aebuilder.bool;

import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEBuilderBase;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEBuilderCheck;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEQueryScope;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.relation.AERelationalExprBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.value.AEValueExprBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aetree.AEComparisonType;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEQuantifiedComparison;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AERelationalExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESubQuery;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.parsetree.IPTNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTFlagNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTListNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.sqlengine.parser.type.PTListType;
import com.nortevik.client.sqlengine.parser.type.PTNonterminalType;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Iterator;

/**
 * <Pre>
 *
 *  Sub-builder for:
 *
 *     EXPRESSION COMPARISION (ALL | ANY) SUBQUERY
 *
 * </Pre>
 *
 */
public class AEQuantifiedComparisonBuilder extends AEBuilderBase<AEBooleanExpr>
{
    // *****************************************************
    // Constructors
    // *****************************************************
    protected AEQuantifiedComparisonBuilder(final AEQueryScope queryScope)
    {
        super(queryScope);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AEBooleanExpr visit(final PTNonterminalNode nonterminalNode) throws ErrorException
    {
        // Node type and children are checked in one declaration: ROW_VALUE_CONSTRUCTOR must be a
        // row value list, SUBQUERY a SUBQUERY nonterminal, QUANTIFIER a flag node and
        // COMPARISON_OP any nonterminal.
        AEBuilderCheck.checkThat(nonterminalNode, 
            AEBuilderCheck
                .nonTerminal(PTNonterminalType.QUANTIFIED_COMPARISON_PREDICATE)
                .withExactChildren(
                    PTPositionalType.ROW_VALUE_CONSTRUCTOR, 
                    AEBuilderCheck.list(PTListType.ROW_VALUE_LIST),
                    PTPositionalType.SUBQUERY, 
                    AEBuilderCheck.nonTerminal(PTNonterminalType.SUBQUERY),
                    PTPositionalType.QUANTIFIER, 
                    AEBuilderCheck.instanceOf(PTFlagNode.class),
                    PTPositionalType.COMPARISON_OP, 
                    AEBuilderCheck.nonTerminal()));
            
        // Row value list
        //
        final PTListNode rowValueListNode = (PTListNode) 
            nonterminalNode.getChild(PTPositionalType.ROW_VALUE_CONSTRUCTOR);

        // Row expressions. Only one expression is allowed here.
        if (rowValueListNode.numChildren() != 1) 
        {
            // For (a, b) > ALL (SELECT ...) the list has two children and the build stops here,
            // before any subtree is built; an empty list also fails this test.
            throw SQLEngineExceptionFactory.featureNotImplementedException(
                    "Multiple expresions for quantified comparison is not supported.");
        }
        
        // Subquery node.
        //
        final PTNonterminalNode relationalExprNode = (PTNonterminalNode) 
            nonterminalNode.getChild(PTPositionalType.SUBQUERY);

        // Comparison quantifier (ALL or ANY)
        final PTFlagNode quantifierNode  = (PTFlagNode) 
            nonterminalNode.getChild(PTPositionalType.QUANTIFIER);
        
        // Comparison Operator
        //
        final PTNonterminalNode comparisonOpNode = (PTNonterminalNode) 
            nonterminalNode.getChild(PTPositionalType.COMPARISON_OP);

        // Value expressions
        //
        final AEValueExprList valueExprList = new AEValueExprList();
        // One builder instance is reused for every list item.
        AEValueExprBuilder valueExprBuilder = new AEValueExprBuilder(getQueryScope());
        // Given the count check above, this loop runs exactly once and yields a one-element list.
        for (Iterator<IPTNode> nodeIter = rowValueListNode.getChildItr();
                nodeIter.hasNext();)
        {
            final IPTNode valueNode = nodeIter.next();
            final AEValueExpr valueExpr = valueExprBuilder.build(valueNode);
            valueExprList.addNode(valueExpr);
        }

        // Extract subquery expression
        //
        final AERelationalExprBuilder relationalExprBuilder = new AERelationalExprBuilder(getQueryScope(), true);
        // The relation is built from the SUBQUERY node's single child, and isQueryCorrelated is
        // read only after this call.
        final AERelationalExpr relationalExpr = relationalExprBuilder.build(
                relationalExprNode.getChild(PTPositionalType.SINGLE_CHILD));
        // Checked after the build because the column count is only known from the built relation;
        // for x = ANY (SELECT a, b FROM t) it is 2 and the call fails.
        if (relationalExpr.getColumnCount() != 1)
        {
            // Tuple comparison is not supported.
            //
            throw SQLEngineExceptionFactory.featureNotImplementedException(
                    "Multiple expresions for quantified comparison is not supported.");
        }

        // Build AEQuantified predicate.
        //
        return new AEQuantifiedComparison(getQueryScope()
            .getDataEngine().getContext(), valueExprList, 
                new AESubQuery(
                        relationalExpr, 
                        relationalExprBuilder.isQueryCorrelated(), 
                        false), 
            AEComparisonType.getComparisonType(
                comparisonOpNode.getNonterminalType()),
                getQuantifierType(quantifierNode));
    }
    
    /**
     * Maps the QUANTIFIER flag to the predicate's enum: ALL and ANY map one to one, and any other
     * flag, though it passed the earlier instanceOf check, is an invalid tree.
     */
    private static AEQuantifiedComparison.QuantifierType
        getQuantifierType(final PTFlagNode node) throws ErrorException
    {
        switch(node.getFlagType())
        {     
        case ALL:  return AEQuantifiedComparison.QuantifierType.ALL;
        case ANY:  return AEQuantifiedComparison.QuantifierType.ANY;
        default:   throw SQLEngineExceptionFactory.invalidParseTreeException();
        }
    }
}
