package com.nortevik.client.sqlengine.aeprocessor.aetree.statement;

import com.nortevik.client.sqlengine.aeprocessor.aetree.AENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AETable;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * UPDATE: new values of columns of a table's rows, of those that meet a condition if one is given.
 */
public class AEUpdate extends AENode implements IAEStatement
{
    private final AETable m_table;

    private final AEValueExprList m_columns;

    private final AEValueExprList m_values;

    private final AEBooleanExpr m_condition;

    /**
     * @param columns the columns set (column references)
     * @param values the value of each column
     * @param condition the condition, or null
     */
    public AEUpdate(AETable table, AEValueExprList columns, AEValueExprList values, AEBooleanExpr condition)
    {
        m_table = adopt(table);
        m_columns = adopt(columns);
        m_values = adopt(values);
        m_condition = adopt(condition);
    }

    public AETable getTable()
    {
        return m_table;
    }

    public AEValueExprList getColumns()
    {
        return m_columns;
    }

    public AEValueExprList getValues()
    {
        return m_values;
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
