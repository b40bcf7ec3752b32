package com.nortevik.client.hivecommon.dataengine.metadata;

/**
 * One row of a tables metadata result: catalog, schema, table name, table type and remarks as the server
 * returned them for GetTables.
 */
public class HiveCommonTablesMetadataSourceRow
{
    private final String m_catalogName;

    private final String m_schemaName;

    private final String m_tableName;

    private final String m_tableType;

    private final String m_remarks;

    public HiveCommonTablesMetadataSourceRow(
        String catalogName,
        String schemaName,
        String tableName,
        String tableType,
        String remarks)
    {
        m_catalogName = catalogName;
        m_schemaName = schemaName;
        m_tableName = tableName;
        m_tableType = tableType;
        m_remarks = remarks;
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

    public String getTableType()
    {
        return m_tableType;
    }

    public String getRemarks()
    {
        return m_remarks;
    }
}
