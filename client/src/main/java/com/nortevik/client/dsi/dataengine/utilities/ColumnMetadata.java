package com.nortevik.client.dsi.dataengine.utilities;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.exceptions.NumericOverflowException;
import com.nortevik.client.dsi.utilities.DSIMessageKey;

/**
 * A settable {@link IColumn}: names, type, length and flags of one result column.
 */
public class ColumnMetadata implements IColumn {
    private final TypeMetadata m_typeMetadata;
    private String m_name = "";
    private String m_label;
    private String m_catalogName = "";
    private String m_schemaName = "";
    private String m_tableName = "";
    private long m_columnLength = -1;
    private Nullable m_nullable = Nullable.UNKNOWN;
    private boolean m_caseSensitive;

    /**
     * @param typeMetadata The column's SQL type.
     */
    public ColumnMetadata(TypeMetadata typeMetadata) {
        m_typeMetadata = typeMetadata;
        m_caseSensitive = typeMetadata.isCharacterType();
    }

    @Override
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    /** @return The label, or the name when no label was set. */
    @Override
    public String getLabel() {
        return null == m_label ? m_name : m_label;
    }

    public void setLabel(String label) {
        m_label = label;
    }

    @Override
    public String getCatalogName() {
        return m_catalogName;
    }

    public void setCatalogName(String catalogName) {
        m_catalogName = catalogName;
    }

    @Override
    public String getSchemaName() {
        return m_schemaName;
    }

    public void setSchemaName(String schemaName) {
        m_schemaName = schemaName;
    }

    @Override
    public String getTableName() {
        return m_tableName;
    }

    public void setTableName(String tableName) {
        m_tableName = tableName;
    }

    @Override
    public TypeMetadata getTypeMetadata() {
        return m_typeMetadata;
    }

    /** @return The length set, or the type's length when none was set. */
    @Override
    public long getColumnLength() {
        return 0 <= m_columnLength ? m_columnLength : m_typeMetadata.getLength();
    }

    /**
     * @throws NumericOverflowException The length is larger than JDBC's int column sizes can report.
     */
    public void setColumnLength(long columnLength) throws NumericOverflowException {
        if (Integer.MAX_VALUE < columnLength) {
            throw new NumericOverflowException(
                2, DSIMessageKey.VARIANT_NUMERIC_OVERFLOW.name(), new String[] {String.valueOf(columnLength)});
        }
        m_columnLength = columnLength;
    }

    @Override
    public Nullable getNullable() {
        return m_nullable;
    }

    public void setNullable(Nullable nullable) {
        m_nullable = nullable;
    }

    /** @return false: columns described here are not numbered automatically. */
    @Override
    public boolean isAutoUnique() {
        return false;
    }

    @Override
    public boolean isCaseSensitive() {
        return m_caseSensitive;
    }

    @Override
    public Searchable getSearchable() {
        return Searchable.SEARCHABLE;
    }

    /** @return READ_ONLY: result columns are not written back to the server. */
    @Override
    public Updatable getUpdatable() {
        return Updatable.READ_ONLY;
    }
}
