package com.nortevik.client.sqlengine.aeprocessor.aetree.statement;

import com.nortevik.client.sqlengine.aeprocessor.aetree.AENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AERelationalExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AETable;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;

/**
 * INSERT: rows, given as VALUES or by a query, into columns of a table.
 */
public class AEInsert extends AENode implements IAEStatement
{
    private final AETable m_table;

    private final AEValueExprList m_columns;

    private final List<AEValueExprList> m_rows;

    private final AERelationalExpr m_query;

    /**
     * @param columns the columns as written, null if the statement names none
     * @param rows the VALUES rows, null for rows from a query
     * @param query the query, null for VALUES rows
     */
    public AEInsert(AETable table, AEValueExprList columns, List<AEValueExprList> rows, AERelationalExpr query)
    {
        m_table = adopt(table);
        m_columns = adopt(columns);
        m_rows = rows;
        m_query = adopt(query);
        if (null != rows)
        {
            for (AEValueExprList row : rows)
            {
                adopt(row);
            }
        }
    }

    public AETable getTable()
    {
        return m_table;
    }

    /**
     * @return the columns (column references), or null if the statement names none
     */
    public AEValueExprList getColumns()
    {
        return m_columns;
    }

    /**
     * @return the VALUES rows, or null for rows from a query
     */
    public List<AEValueExprList> getRows()
    {
        return m_rows;
    }

    /**
     * @return the query, or null for VALUES rows
     */
    public AERelationalExpr getQuery()
    {
        return m_query;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
