package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;

/**
 * A relational expression that columns can be named in, e.g. a table, with the correlation name (alias) the query
 * gives it, if any.
 */
public abstract class AENamedRelationalExpr extends AERelationalExpr
{
    private final String m_correlationName;

    protected AENamedRelationalExpr(String correlationName)
    {
        m_correlationName = correlationName;
    }

    public boolean hasCorrelationName()
    {
        return null != m_correlationName;
    }

    /**
     * @return the correlation name, or null
     */
    public String getCorrelationName()
    {
        return m_correlationName;
    }

    /**
     * @return the metadata of the column at the 0-based index
     */
    public abstract IColumn getColumn(int index);

    /**
     * @return the 0-based index of the column of the name, matched without regard to case, or -1
     */
    public int findColumn(String name)
    {
        for (int i = 0; i < getColumnCount(); i++)
        {
            if (getColumn(i).getName().equalsIgnoreCase(name))
            {
                return i;
            }
        }
        return -1;
    }
}
