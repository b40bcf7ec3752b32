package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.sqlengine.dsiext.dataengine.StoredProcedure;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A call of a procedure with its arguments. The procedure is the one the data engine opened, or null when the
 * engine has none of the name (then the call is one of a function of the server).
 */
public class AEProcedure extends AERelationalExpr
{
    private final List<String> m_name;

    private final StoredProcedure m_procedure;

    private final AEValueExprList m_arguments;

    /**
     * @param name the parts of the procedure's name as written
     * @param procedure the procedure, or null
     * @param arguments the arguments
     */
    public AEProcedure(List<String> name, StoredProcedure procedure, AEValueExprList arguments)
    {
        m_name = new ArrayList<String>(name);
        m_procedure = procedure;
        m_arguments = adopt(arguments);
    }

    public List<String> getName()
    {
        return m_name;
    }

    public AEValueExprList getArguments()
    {
        return m_arguments;
    }

    /**
     * @return the metadata (ProcedureParameterMetadata) of the procedure's parameters, none without a procedure
     */
    @SuppressWarnings("rawtypes")
    public List getAllExpectedProcParamMeta()
    {
        return (null == m_procedure) ? Collections.emptyList() : m_procedure.getParameters();
    }

    /**
     * @return the number of columns of the procedure's current result, 0 without a procedure or result
     */
    @Override
    public int getColumnCount()
    {
        return (null == m_procedure || null == m_procedure.getCurrentResultMetadata())
            ? 0 : m_procedure.getCurrentResultMetadata().size();
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
