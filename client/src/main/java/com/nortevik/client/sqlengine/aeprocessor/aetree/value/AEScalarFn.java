package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A scalar function call: a JDBC escape function ({fn name(...)}) or a function of the server named as written.
 * Its result is taken as character data, as the server decides its type.
 */
public class AEScalarFn extends AEValueExpr
{
    private final List<String> m_name;

    private final boolean m_isEscape;

    private final AEValueExprList m_arguments;

    /**
     * @param name the parts of the function's name, e.g. schema and function
     * @param isEscape whether the call is a JDBC escape ({fn ...})
     * @param arguments the arguments
     */
    public AEScalarFn(List<String> name, boolean isEscape, AEValueExprList arguments)
    {
        m_name = new ArrayList<String>(name);
        m_isEscape = isEscape;
        m_arguments = adopt(arguments);
        m_colMetadata = createColumnMetadata(Types.VARCHAR, 0);
    }

    /**
     * @return the parts of the function's name
     */
    public List<String> getName()
    {
        return m_name;
    }

    public boolean isEscape()
    {
        return m_isEscape;
    }

    public AEValueExprList getArguments()
    {
        return m_arguments;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public AEScalarFn copy()
    {
        return new AEScalarFn(m_name, m_isEscape, m_arguments.copy());
    }
}
