/*
 * A leaf value node that stands for an omitted argument in a procedure call, so the procedure's
 * default value is used. It has no children and no column metadata of its own until updateColumn
 * runs. updateColumn looks at the enclosing argument list and its procedure, and takes the type
 * from the matching expected parameter. Equivalence is by identity only.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEProcedure;
import com.nortevik.client.sqlengine.dsiext.dataengine.ProcedureParameterMetadata;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Collections;
import java.util.Iterator;

/**
 * Node when a default param value is to be used during a procedure call
 *
 */
public class AEDefaultParameter extends AEValueExpr
{

    /**
     * Stays null until updateColumn runs, so getColumn returns null before then.
     */
    IColumn m_colMetadata = null;

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public Iterator<? extends IAENode> getChildItr()
    {
        return Collections.<IAENode> emptyList().iterator();
    }

    @Override
    public int getNumChildren()
    {
        return 0;
    }

    @Override
    public boolean isEquivalent(IAENode node)
    {
        // Only the same instance matches, so two separate default-parameter nodes never count as
        // equivalent.
        return node == this;
    }

    @Override
    public IColumn getColumn()
    {
        return m_colMetadata;
    }

    public AEDefaultParameter() throws ErrorException
    {

    }

    private AEDefaultParameter(AEDefaultParameter defaultParameter)
    {
        // The copy shares the same column object reference rather than building a new one.
        this.m_colMetadata = defaultParameter.m_colMetadata;
    }

    @Override
    public AEValueExpr copy()
    {
        return new AEDefaultParameter(this);
    }

    /**
     * Default parameter values are supported on procedure calls. Make use of
     * the parameter metadata and the index of the current node from the
     * parameter list to construct the column metadata
     */
    @Override
    public void updateColumn() throws ErrorException
    {

        // These checks only run when assertions are enabled; otherwise a wrong parent fails at the
        // casts below with a ClassCastException.
        assert getParent() instanceof AEValueExprList;
        assert getParent().getParent() instanceof AEProcedure;

        AEValueExprList procedureParamList = (AEValueExprList)getParent();
        AEProcedure procedure = (AEProcedure)procedureParamList.getParent();
        // The node's position in the argument list picks the expected parameter, so the list must
        // follow the procedure's parameter order.
        int colOrdinal = procedureParamList.findNode(this);

        ProcedureParameterMetadata procParamMeta =
            (ProcedureParameterMetadata)procedure.getAllExpectedProcParamMeta().get(colOrdinal);
        // Only the parameter's type metadata is carried into the new column metadata.
        m_colMetadata = new ColumnMetadata(procParamMeta.getTypeMetadata());
    }

}
