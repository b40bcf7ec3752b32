package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * The select list over the rows of the operand: the values of the result's columns, with the aliases the query
 * gives them.
 */
public class AEProject extends AEUnaryRelationalExpr
{
    private final AEValueExprList m_projectionList;

    private final List<String> m_aliases;

    /**
     * @param aliases the alias of each value, null for a value without one
     */
    public AEProject(AERelationalExpr operand, AEValueExprList projectionList, List<String> aliases)
    {
        super(operand, projectionList);
        m_projectionList = projectionList;
        m_aliases = new ArrayList<String>(aliases);
    }

    public AEValueExprList getProjectionList()
    {
        return m_projectionList;
    }

    /**
     * @return the alias of the value at the 0-based index, or null
     */
    public String getAlias(int index)
    {
        return m_aliases.get(index);
    }

    @Override
    public int getColumnCount()
    {
        return m_projectionList.getNumChildren();
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
