package com.nortevik.client.sqlengine.aeprocessor.aetree.statement;

import com.nortevik.client.sqlengine.aeprocessor.aetree.AENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEProcedure;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A procedure call statement ({call ...}), with the first parameter marker standing for the return value when it is
 * written {? = call ...}.
 */
public class AEProcedureCall extends AENode implements IAEStatement
{
    private final AEProcedure m_procedure;

    private final boolean m_hasReturnValue;

    public AEProcedureCall(AEProcedure procedure, boolean hasReturnValue)
    {
        m_procedure = adopt(procedure);
        m_hasReturnValue = hasReturnValue;
    }

    public AEProcedure getProcedure()
    {
        return m_procedure;
    }

    /**
     * @return whether the call is written {? = call ...}
     */
    public boolean hasReturnValue()
    {
        return m_hasReturnValue;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
