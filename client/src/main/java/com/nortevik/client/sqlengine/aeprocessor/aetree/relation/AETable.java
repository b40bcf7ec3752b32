package com.nortevik.client.sqlengine.aeprocessor.aetree.relation;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * A table the data engine opened, with its columns. It keeps the catalog and schema as the query wrote them, and
 * the schema and name the table has.
 */
public class AETable extends AENamedRelationalExpr
{
    private final String m_catalogName;

    private final String m_writtenSchemaName;

    private final String m_schemaName;

    private final String m_tableName;

    private final List<IColumn> m_columns;

    /**
     * @param catalogName the catalog as written, or null
     * @param writtenSchemaName the schema as written, or null
     * @param schemaName the table's schema
     * @param tableName the table's name
     * @param columns the table's columns
     * @param correlationName the correlation name, or null
     */
    public AETable(
        String catalogName,
        String writtenSchemaName,
        String schemaName,
        String tableName,
        List<? extends IColumn> columns,
        String correlationName)
    {
        super(correlationName);
        m_catalogName = catalogName;
        m_writtenSchemaName = writtenSchemaName;
        m_schemaName = schemaName;
        m_tableName = tableName;
        m_columns = new ArrayList<IColumn>(columns);
    }

    /**
     * @return the catalog as the query wrote it, or null
     */
    public String getCatalogName()
    {
        return m_catalogName;
    }

    /**
     * @return the schema as the query wrote it, or null
     */
    public String getWrittenSchemaName()
    {
        return m_writtenSchemaName;
    }

    public String getSchemaName()
    {
        return m_schemaName;
    }

    public String getTableName()
    {
        return m_tableName;
    }

    @Override
    public IColumn getColumn(int index)
    {
        return m_columns.get(index);
    }

    @Override
    public int getColumnCount()
    {
        return m_columns.size();
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }
}
