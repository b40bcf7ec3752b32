/*
 * Unwraps a WHERE clause node and hands its search condition to AEBooleanExprBuilder, returning
 * the boolean expression that builder produces.
 */
package com.nortevik.client.sqlengine.aeprocessor.aebuilder.bool;

import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEBuilderBase;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEQueryScope;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.sqlengine.parser.type.PTNonterminalType;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

public class AEWhereConditionBuilder extends AEBuilderBase<AEBooleanExpr> {

   public AEWhereConditionBuilder(AEQueryScope queryScope) {
      super(queryScope);
   }

   @Override
   public AEBooleanExpr visit(PTNonterminalNode nonterminalNode)
         throws ErrorException {
      // The node must be a WHERE_CLAUSE with exactly one child, and that SEARCH_COND child must
      // not be empty; any other shape is an invalid tree.
      if (PTNonterminalType.WHERE_CLAUSE != nonterminalNode.getNonterminalType()
            || 1 != nonterminalNode.numChildren()
            || nonterminalNode.getChild(PTPositionalType.SEARCH_COND)
                  .isEmptyNode()) {
         throw SQLEngineExceptionFactory.invalidParseTreeException();
      }
      // The same query scope is passed on, so the condition is built within the scope of the
      // enclosing query.
      return new AEBooleanExprBuilder(getQueryScope())
            .build(nonterminalNode.getChild(PTPositionalType.SEARCH_COND));
   }
}
