package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.dsi.dataengine.utilities.Nullable;
import com.nortevik.client.dsi.dataengine.utilities.Searchable;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.Updatable;

/**
 * Describes one column of a data engine result set (or the element of an array).
 */
public interface IColumn {
    /** @return The column name, "" when the column has none. */
    String getName();

    /** @return The column label (alias) shown to users; usually the name. */
    String getLabel();

    /** @return The catalog of the column's table, "" when unknown. */
    String getCatalogName();

    /** @return The schema of the column's table, "" when unknown. */
    String getSchemaName();

    /** @return The table of the column, "" when unknown. */
    String getTableName();

    /** @return The column's SQL type. */
    TypeMetadata getTypeMetadata();

    /** @return The maximum length of a value in characters or bytes. */
    long getColumnLength();

    /** @return Whether the column accepts NULL. */
    Nullable getNullable();

    /** @return Whether the column is numbered automatically (auto increment). */
    boolean isAutoUnique();

    /** @return Whether comparisons of the column's values are case sensitive. */
    boolean isCaseSensitive();

    /** @return Whether the column can be used in a WHERE clause. */
    Searchable getSearchable();

    /** @return Whether the column can be written. */
    Updatable getUpdatable();
}
