package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;

/**
 * A parameter marker (?): its value is bound at execution, as character data.
 */
public class AEParameter extends AEValueExpr
{
    private final int m_index;

    /**
     * @param index the 1-based index of the parameter in the statement
     */
    public AEParameter(int index)
    {
        m_index = index;
        m_colMetadata = createColumnMetadata(Types.VARCHAR, 0);
    }

    public int getIndex()
    {
        return m_index;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public AEParameter copy()
    {
        return new AEParameter(m_index);
    }
}
