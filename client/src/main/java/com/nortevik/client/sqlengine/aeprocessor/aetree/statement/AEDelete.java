package com.nortevik.client.sqlengine.aeprocessor.aetree.statement;

import com.nortevik.client.sqlengine.aeprocessor.aetree.AENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AETable;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * DELETE: the rows of a table, those that meet a condition if one is given.
 */
public class AEDelete extends AENode implements IAEStatement
{
    private final AETable m_table;

    private final AEBooleanExpr m_condition;

    /**
     * @param condition the condition, or null
     */
    public AEDelete(AETable table, AEBooleanExpr condition)
    {
        m_table = adopt(table);
        m_condition = adopt(condition);
    }

    public AETable getTable()
    {
        return m_table;
    }

    /**
     * @return the condition, or null
     */
    public AEBooleanExpr getCondition()
    {
        return m_condition;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
