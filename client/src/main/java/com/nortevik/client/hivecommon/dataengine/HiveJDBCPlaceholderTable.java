package com.nortevik.client.hivecommon.dataengine;

import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonColumnMetadata;

import java.util.ArrayList;

/**
 * A Hive table known by its name and its columns only (its rows stay on the server), as the data engine opens it
 * for metadata.
 */
public class HiveJDBCPlaceholderTable
{
    private final String m_catalogName;

    private final String m_schemaName;

    private final String m_tableName;

    private final ArrayList<HiveCommonColumnMetadata> m_columns;

    public HiveJDBCPlaceholderTable(
        String catalogName,
        String schemaName,
        String tableName,
        ArrayList<HiveCommonColumnMetadata> columns)
    {
        m_catalogName = catalogName;
        m_schemaName = schemaName;
        m_tableName = tableName;
        m_columns = columns;
    }

    public String getCatalogName()
    {
        return m_catalogName;
    }

    public String getSchemaName()
    {
        return m_schemaName;
    }

    public String getTableName()
    {
        return m_tableName;
    }

    /**
     * @return the columns of the table, in order
     */
    public ArrayList<HiveCommonColumnMetadata> getSelectColumns()
    {
        return m_columns;
    }
}
