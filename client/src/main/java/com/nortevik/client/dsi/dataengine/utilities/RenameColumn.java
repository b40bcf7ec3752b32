/*
 * Shows another IColumn under a fixed name, which serves as both its name and its label. Every
 * other property (catalog, schema, table, type, length, nullability, flags) is read from the
 * wrapped column at each call rather than copied.
 */
package com.nortevik.client.dsi.dataengine.utilities;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;

/**
 * An {@link IColumn} that shows another column under a different name (and label).
 */
public class RenameColumn implements IColumn {
    private final IColumn m_column;
    /**
     * Replaces the wrapped column's label as well as its name.
     */
    private final String m_name;

    /**
     * @param column The column described.
     * @param name   The name (and label) to show instead of its own.
     */
    public RenameColumn(IColumn column, String name) {
        m_column = column;
        m_name = name;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public String getLabel() {
        // The wrapped column's label is never consulted. For example, a column named "a" and
        // labelled "b", renamed to "c", reports "c" for both.
        return m_name;
    }

    @Override
    public String getCatalogName() {
        // From here on each getter forwards to the wrapped column.
        return m_column.getCatalogName();
    }

    @Override
    public String getSchemaName() {
        return m_column.getSchemaName();
    }

    @Override
    public String getTableName() {
        return m_column.getTableName();
    }

    @Override
    public TypeMetadata getTypeMetadata() {
        return m_column.getTypeMetadata();
    }

    @Override
    public long getColumnLength() {
        return m_column.getColumnLength();
    }

    @Override
    public Nullable getNullable() {
        return m_column.getNullable();
    }

    @Override
    public boolean isAutoUnique() {
        return m_column.isAutoUnique();
    }

    @Override
    public boolean isCaseSensitive() {
        return m_column.isCaseSensitive();
    }

    @Override
    public Searchable getSearchable() {
        return m_column.getSearchable();
    }

    @Override
    public Updatable getUpdatable() {
        return m_column.getUpdatable();
    }
}
