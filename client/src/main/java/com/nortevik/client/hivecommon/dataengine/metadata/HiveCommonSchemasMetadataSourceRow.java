package com.nortevik.client.hivecommon.dataengine.metadata;

/**
 * One row of a schemas metadata result: the catalog and schema names the server returned for GetSchemas.
 */
public class HiveCommonSchemasMetadataSourceRow
{
    private final String m_catalogName;

    private final String m_schemaName;

    public HiveCommonSchemasMetadataSourceRow(String catalogName, String schemaName)
    {
        m_catalogName = catalogName;
        m_schemaName = schemaName;
    }

    public String getCatalogName()
    {
        return m_catalogName;
    }

    public String getSchemaName()
    {
        return m_schemaName;
    }
}
