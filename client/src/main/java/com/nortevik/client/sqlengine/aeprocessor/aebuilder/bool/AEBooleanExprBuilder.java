/*
 * Turns a parse tree search condition into a boolean expression tree. AND, OR and NOT recurse
 * through build on this same builder. The null, LIKE, IN and quantified comparison predicates each
 * go to a new sub-builder over the same query scope. Every other nonterminal is taken as a
 * comparison of two value expressions.
 */
package com.nortevik.client.sqlengine.aeprocessor.aebuilder.bool;

import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEBuilderBase;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEQueryScope;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.value.AEValueExprBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aetree.AEComparisonType;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEAnd;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEComparison;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AENot;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEOr;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Builds a search condition: AND, OR, NOT and comparisons here, the other predicates with their sub-builders.
 */
public class AEBooleanExprBuilder extends AEBuilderBase<AEBooleanExpr>
{
    public AEBooleanExprBuilder(AEQueryScope queryScope)
    {
        super(queryScope);
    }

    @Override
    public AEBooleanExpr visit(PTNonterminalNode node) throws ErrorException
    {
        switch (node.getNonterminalType())
        {
            case AND:
                // Both operands come from the binary positions, and each is built before the node
                // that joins them.
                return new AEAnd(
                    build(node.getChild(PTPositionalType.BINARY_LEFT)), build(node.getChild(PTPositionalType.BINARY_RIGHT)));
            case OR:
                return new AEOr(
                    build(node.getChild(PTPositionalType.BINARY_LEFT)), build(node.getChild(PTPositionalType.BINARY_RIGHT)));
            case NOT:
                return new AENot(build(node.getChild(PTPositionalType.SINGLE_CHILD)));
            case NULL_PREDICATE:
                // Each sub-builder shares this builder's query scope, so the columns it resolves
                // come from the same tables as the rest of the condition.
                return new AENullPredicateBuilder(getQueryScope()).build(node);
            case LIKE:
                return new AELikePredicateBuilder(getQueryScope()).build(node);
            case IN:
                return new AEInPredicateBuilder(getQueryScope()).build(node);
            case QUANTIFIED_COMPARISON_PREDICATE:
                return new AEQuantifiedComparisonBuilder(getQueryScope()).build(node);
            default:
                // getComparisonType matches the rule by its name and throws the invalid parse tree
                // error for any other rule. For example, a LESS_THAN node yields
                // AEComparisonType.LESS_THAN over its left and right values, both built by one
                // AEValueExprBuilder.
                AEValueExprBuilder valueBuilder = new AEValueExprBuilder(getQueryScope());
                return new AEComparison(AEComparisonType.getComparisonType(node.getNonterminalType()),
                    valueBuilder.build(node.getChild(PTPositionalType.BINARY_LEFT)),
                    valueBuilder.build(node.getChild(PTPositionalType.BINARY_RIGHT)));
        }
    }
}
