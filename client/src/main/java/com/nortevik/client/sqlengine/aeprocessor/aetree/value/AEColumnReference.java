package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AENamedRelationalExpr;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A reference to a column of a table of the FROM clause (or of an enclosing query's, for a correlated subquery).
 */
public class AEColumnReference extends AEValueExpr
{
    private final AENamedRelationalExpr m_relation;

    private final int m_columnIndex;

    /**
     * @param relation the table the column is in (not a child of this node)
     * @param columnIndex the 0-based index of the column in the table
     */
    public AEColumnReference(AENamedRelationalExpr relation, int columnIndex)
    {
        m_relation = relation;
        m_columnIndex = columnIndex;
        m_colMetadata = relation.getColumn(columnIndex);
    }

    public AENamedRelationalExpr getNamedRelationalExpr()
    {
        return m_relation;
    }

    public int getColumnIndex()
    {
        return m_columnIndex;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public boolean isEquivalent(IAENode node)
    {
        return node instanceof AEColumnReference && m_relation == ((AEColumnReference) node).m_relation
            && m_columnIndex == ((AEColumnReference) node).m_columnIndex;
    }

    @Override
    public AEColumnReference copy()
    {
        return new AEColumnReference(m_relation, m_columnIndex);
    }
}
