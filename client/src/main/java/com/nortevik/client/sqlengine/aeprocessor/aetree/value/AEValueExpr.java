package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.exceptions.NumericOverflowException;
import com.nortevik.client.sqlengine.aeprocessor.aetree.AENode;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A value expression of the AE tree, with the metadata of the value it yields.
 */
public abstract class AEValueExpr extends AENode
{
    /**
     * The metadata of the value.
     */
    protected IColumn m_colMetadata;

    /**
     * @return the metadata of the value
     */
    public IColumn getColumn()
    {
        return m_colMetadata;
    }

    /**
     * @return a deep copy of the expression, without a parent
     */
    public abstract AEValueExpr copy();

    /**
     * Works out the metadata again from what the node is placed in; nothing for most nodes.
     */
    public void updateColumn() throws ErrorException
    {
    }

    /**
     * @return a copy of the column metadata, or null for null
     */
    public static IColumn createColumnMetadata(IColumn column)
    {
        if (null == column)
        {
            return null;
        }
        ColumnMetadata copy = new ColumnMetadata(column.getTypeMetadata());
        copy.setName(column.getName());
        copy.setLabel(column.getLabel());
        copy.setCatalogName(column.getCatalogName());
        copy.setSchemaName(column.getSchemaName());
        copy.setTableName(column.getTableName());
        setColumnLength(copy, column.getColumnLength());
        copy.setNullable(column.getNullable());
        return copy;
    }

    /**
     * @return the metadata of a value of the SQL type, e.g. of a literal or of a function's result
     */
    protected static IColumn createColumnMetadata(int sqlType, long length)
    {
        ColumnMetadata column = new ColumnMetadata(TypeMetadata.createTypeMetadata(sqlType));
        setColumnLength(column, length);
        return column;
    }

    /**
     * Sets the length of a column built here; a length larger than JDBC reports leaves the type's length.
     */
    private static void setColumnLength(ColumnMetadata column, long length)
    {
        try
        {
            column.setColumnLength(length);
        }
        catch (NumericOverflowException e)
        {
            // The column keeps the length of its type.
        }
    }
}
