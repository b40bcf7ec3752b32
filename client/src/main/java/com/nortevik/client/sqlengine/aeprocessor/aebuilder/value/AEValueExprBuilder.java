/*
 * Turns value-expression parse nodes into AE value nodes through four visit overloads:
 * nonterminals, literals, dynamic parameters and the DEFAULT flag. Operands and arguments recurse
 * through build, or through a row-list builder on the same scope. Column names are resolved by the
 * scope. Each aggregate function is recorded in the scope as it is built, and
 * AERelationalExprBuilder later reads that record to decide whether a query needs an aggregation.
 */
package com.nortevik.client.sqlengine.aeprocessor.aebuilder.value;

import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEBuilderBase;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEQueryScope;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEAdd;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEAggrFn;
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
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExpr;
import com.nortevik.client.sqlengine.dsiext.dataengine.ICoercionHandler;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.parsetree.PTDynamicParameterNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTFlagNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTLiteralNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.sqlengine.parser.type.PTFlagType;
import com.nortevik.client.sqlengine.parser.type.PTNonterminalType;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Builds a value expression: arithmetic, column references, literals, parameters, DEFAULT, scalar and aggregate
 * functions. The aggregate functions are recorded in the query scope.
 */
public class AEValueExprBuilder extends AEBuilderBase<AEValueExpr>
{
    public AEValueExprBuilder(AEQueryScope queryScope)
    {
        super(queryScope);
    }

    @Override
    public AEValueExpr visit(PTNonterminalNode node) throws ErrorException
    {
        // The coercion handler is looked up on each nonterminal visit, but only the four
        // arithmetic nodes use it.
        ICoercionHandler coercion = getQueryScope().getDataEngine().getContext().getCoercionHandler();
        switch (node.getNonterminalType())
        {
            case ADD:
                return new AEAdd(coercion, left(node), right(node));
            case SUBTRACT:
                return new AESubtract(coercion, left(node), right(node));
            case MULTIPLY:
                return new AEMultiply(coercion, left(node), right(node));
            case DIVIDE:
                return new AEDivide(coercion, left(node), right(node));
            case NEGATE:
                return new AENegate(build(node.getChild(PTPositionalType.SINGLE_CHILD)));
            case COLUMN_REFERENCE:
                // The full list of name parts is passed, so the scope decides how a name such as
                // t.c or c is matched.
                return getQueryScope().resolveColumn(getIdentifiers(node.getChild(PTPositionalType.NAME)));
            case FUNCTION:
            case FN_ESCAPE:
                // Both call forms become an AEScalarFn with the same name and argument list, and
                // the flag is true only for FN_ESCAPE. The arguments child is built by
                // AERowValueListBuilder, one value per argument.
                return new AEScalarFn(getIdentifiers(node.getChild(PTPositionalType.NAME)),
                    PTNonterminalType.FN_ESCAPE == node.getNonterminalType(),
                    new AERowValueListBuilder(getQueryScope()).build(node.getChild(PTPositionalType.ARGUMENTS)));
            case COUNT_STAR:
                // COUNT(*) has no argument to build.
                return aggregate(new AECountStarAggrFn());
            case SET_FUNCTION:
                // The function id comes from the first name part through valueOf, which is
                // case-sensitive and throws IllegalArgumentException for a name with no AggrFnId
                // constant. A SET_QUANTIFIER that is present means DISTINCT, and none means ALL.
                // The argument is built before aggregate is called, so an aggregate inside it is
                // recorded first.
                return aggregate(new AEGeneralAggrFn(
                    AEAggrFn.AggrFnId.valueOf(getIdentifiers(node.getChild(PTPositionalType.NAME)).get(0)),
                    (null == node.getChild(PTPositionalType.SET_QUANTIFIER))
                        ? AEAggrFn.AggrFnQuantifier.ALL : AEAggrFn.AggrFnQuantifier.DISTINCT,
                    build(node.getChild(PTPositionalType.SINGLE_CHILD))));
            default:
                throw SQLEngineExceptionFactory.invalidParseTreeException();
        }
    }

    @Override
    public AEValueExpr visit(PTLiteralNode node)
    {
        // The literal type and text are kept as parsed; no value is converted here.
        return new AELiteral(node.getLiteralType(), node.getValue());
    }

    @Override
    public AEValueExpr visit(PTDynamicParameterNode node)
    {
        // The parameter keeps the index the parse node carries.
        return new AEParameter(node.getIndex());
    }

    /**
     * DEFAULT, the argument of a procedure call that takes the parameter's default.
     */
    @Override
    public AEValueExpr visit(PTFlagNode node) throws ErrorException
    {
        // Any other flag in a value position is a malformed parse tree.
        if (PTFlagType.DEFAULT != node.getFlagType())
        {
            throw SQLEngineExceptionFactory.invalidParseTreeException();
        }
        return new AEDefaultParameter();
    }

    private AEValueExpr left(PTNonterminalNode node) throws ErrorException
    {
        return build(node.getChild(PTPositionalType.BINARY_LEFT));
    }

    private AEValueExpr right(PTNonterminalNode node) throws ErrorException
    {
        return build(node.getChild(PTPositionalType.BINARY_RIGHT));
    }

    /**
     * The same instance is both recorded and returned, so the scope's list and the tree hold one
     * object. The relational builder copies these objects into its aggregation list.
     */
    private AEValueExpr aggregate(AEAggrFn function)
    {
        getQueryScope().addAggregate(function);
        return function;
    }
}
