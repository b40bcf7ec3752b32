/*
 * Turns a LIKE parse-tree node into a boolean algebraic expression. The matched value and the
 * pattern come from the BINARY_LEFT and BINARY_RIGHT children, each built by its own
 * AEValueExprBuilder, and an optional ESCAPE_CHAR child is built the same way when it is not
 * empty. These three feed an AELikePredicate, which is wrapped in AENot when the IS_OR_IS_NOT flag
 * is NOT.
 */
package com.nortevik.client.sqlengine.aeprocessor.aebuilder.bool;

import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEBuilderBase;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEQueryScope;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.value.AEValueExprBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AELikePredicate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AENot;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExpr;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.parsetree.IPTNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTFlagNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.sqlengine.parser.type.PTFlagType;
import com.nortevik.client.sqlengine.parser.type.PTNonterminalType;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * <Pre>
 *
 *  Sub-builder for:
 *     LIKE_PREDICATE
 *
 * </Pre>
 *
 */
public class AELikePredicateBuilder extends AEBuilderBase<AEBooleanExpr>
{
    // *****************************************************
    // Constructors
    // *****************************************************
    protected AELikePredicateBuilder(final AEQueryScope queryScope)
    {
        super(queryScope);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AEBooleanExpr visit(PTNonterminalNode nonterminalNode) throws ErrorException
    {
        // A null node or a non-LIKE node goes to the exception in the final else.
        if (null != nonterminalNode && 
            PTNonterminalType.LIKE == nonterminalNode.getNonterminalType())
        {
            
            IPTNode leftNode = nonterminalNode
                .getChild(PTPositionalType.BINARY_LEFT);
            IPTNode rightNode = nonterminalNode
                .getChild(PTPositionalType.BINARY_RIGHT);

            // Both operands are required; a missing node and an empty node are equally treated as
            // an invalid tree.
            if (null == leftNode || null == rightNode 
                || leftNode.isEmptyNode() || rightNode.isEmptyNode())
            {
                // Bad node.
                //
                throw SQLEngineExceptionFactory.invalidParseTreeException();
            }
            
            // The left operand is built before the right, so an error inside the left operand
            // surfaces first.
            final AEValueExpr leftValueExpr = new AEValueExprBuilder(getQueryScope()).build(leftNode);
            final AEValueExpr rightValueExpr = new AEValueExprBuilder(getQueryScope()).build(rightNode);
            
            // Stays null when no ESCAPE clause was written, so AELikePredicate receives null for
            // col LIKE 'a%' and a built expression for col LIKE 'a!%' ESCAPE '!'.
            AEValueExpr escapeValueExpr = null; 
            IPTNode escapeCharNode = nonterminalNode.getChild(PTPositionalType.ESCAPE_CHAR);
            // Unlike the two operands, an empty escape node is a normal case and simply means
            // there was no ESCAPE clause.
            if(!escapeCharNode.isEmptyNode())
            {
                escapeValueExpr = new AEValueExprBuilder(getQueryScope()).build(escapeCharNode);
            }
            
            AEBooleanExpr likePredicateExpr = new AELikePredicate(
                    getQueryScope().getDataEngine().getContext(), 
                    leftValueExpr, rightValueExpr, escapeValueExpr);
                
            final IPTNode isOrNotNode = nonterminalNode.getChild(PTPositionalType.IS_OR_IS_NOT);
            // A missing or non-flag child here means the tree is malformed.
            if (!(isOrNotNode instanceof PTFlagNode))
            {
                // Bad node.
                //
                throw SQLEngineExceptionFactory.invalidParseTreeException();
            }
            
            final PTFlagNode isOrNotFlagNode = (PTFlagNode) isOrNotNode;
            // For col NOT LIKE 'a%' the predicate is wrapped in AENot; any other flag value keeps
            // it unwrapped.
            if (PTFlagType.NOT == isOrNotFlagNode.getFlagType())
            {
                likePredicateExpr = new AENot(likePredicateExpr);
            }
            
            return likePredicateExpr;
        }
        else
        {
            throw SQLEngineExceptionFactory.invalidParseTreeException();
        }
    }

}
