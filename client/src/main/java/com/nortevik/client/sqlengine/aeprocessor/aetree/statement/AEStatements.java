package com.nortevik.client.sqlengine.aeprocessor.aetree.statement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The AE trees of the statements of a SQL text, in order.
 */
public class AEStatements
{
    private final List<IAEStatement> m_statements = new ArrayList<IAEStatement>();

    public void addStatement(IAEStatement statement)
    {
        m_statements.add(statement);
    }

    public Iterator<IAEStatement> getStatementItr()
    {
        return m_statements.iterator();
    }
}
