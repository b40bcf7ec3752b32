/*
 * Turns an IS [NOT] NULL parse-tree node into a boolean algebraic expression. After checking the
 * node's shape, it builds the tested row values with AERowValueListBuilder and wraps them in an
 * AENullPredicate. That predicate is returned as is for IS, or wrapped in AENot for NOT.
 */
package com.nortevik.client.sqlengine.aeprocessor.aebuilder.bool;

import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEBuilderBase;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEQueryScope;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.value.AERowValueListBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AENot;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AENullPredicate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.parsetree.IPTNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTFlagNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * <Pre>
 *
 *  Sub-builder for:
 *
 *     EXPRESSION IS [NOT] NULL
 *
 * </Pre>
 *
 */
public class AENullPredicateBuilder extends AEBuilderBase<AEBooleanExpr> 
{
    protected AENullPredicateBuilder(final AEQueryScope queryScope)
    {
        super(queryScope);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AEBooleanExpr visit(PTNonterminalNode nonterminalNode) throws ErrorException
    {
        // Both children are fetched before the sanity check so that the check can test them for
        // null.
        final IPTNode isOrNotNode = nonterminalNode.getChild(PTPositionalType.IS_OR_IS_NOT);
        final IPTNode rowValueConstructorNode = nonterminalNode.getChild(PTPositionalType.ROW_VALUE_CONSTRUCTOR);

        // Tree sanity check
        if (2 != nonterminalNode.numChildren() ||
            null == isOrNotNode || !(isOrNotNode instanceof PTFlagNode) ||
            null == rowValueConstructorNode)
        {
            // The node must have exactly two children, a flag node and a row value constructor; an
            // extra child, a missing one or a non-flag flag position ends here.
            throw SQLEngineExceptionFactory.invalidParseTreeException();
        }

        final AEValueExprList valueExprList = new AERowValueListBuilder(getQueryScope()).build(
                rowValueConstructorNode);

        // Unlike the IN and LIKE predicates, AENullPredicate is built without the data engine
        // context.
        final AENullPredicate nullPredicate = new AENullPredicate(valueExprList);

        final PTFlagNode isOrNot = (PTFlagNode)isOrNotNode;
        AEBooleanExpr booleanExpr = null;
        // For x IS NULL the flag is IS and the predicate is returned as is; for x IS NOT NULL it
        // is NOT and the predicate is wrapped; any other flag is rejected, whereas the IN and LIKE
        // builders treat it like IS.
        switch (isOrNot.getFlagType())
        {
            case IS:    booleanExpr = nullPredicate;
                        break;
            case NOT:   booleanExpr = new AENot(nullPredicate);
                        break;
            default:    throw SQLEngineExceptionFactory.invalidParseTreeException();
        }

        return booleanExpr;
    }
}
