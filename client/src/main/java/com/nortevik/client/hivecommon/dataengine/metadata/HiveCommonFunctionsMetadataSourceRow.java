/*
 * Holds one function-metadata row that cannot change: the constructor takes the six values in
 * getFunctions column order, and each getter returns one of them as stored.
 */
package com.nortevik.client.hivecommon.dataengine.metadata;

/**
 * One row of a functions metadata result, in the JDBC getFunctions layout the server returns for GetFunctions.
 */
public class HiveCommonFunctionsMetadataSourceRow
{
    private final String m_catalogName;

    private final String m_schemaName;

    private final String m_functionName;

    private final String m_remarks;

    /** java.sql.DatabaseMetaData.functionResultUnknown / functionNoTable / functionReturnsTable. */
    private final short m_functionType;

    private final String m_specificName;

    /**
     * Stores each value as given, with no null or range checks, so a null remarks, catalog or
     * specific name is later returned as null by its getter.
     */
    public HiveCommonFunctionsMetadataSourceRow(
        String catalogName,
        String schemaName,
        String functionName,
        String remarks,
        short functionType,
        String specificName)
    {
        m_catalogName = catalogName;
        m_schemaName = schemaName;
        m_functionName = functionName;
        m_remarks = remarks;
        m_functionType = functionType;
        m_specificName = specificName;
    }

    public String getCatalogName()
    {
        return m_catalogName;
    }

    public String getSchemaName()
    {
        return m_schemaName;
    }

    public String getFunctionName()
    {
        return m_functionName;
    }

    public String getRemarks()
    {
        return m_remarks;
    }

    public short getFunctionType()
    {
        return m_functionType;
    }

    public String getSpecificName()
    {
        return m_specificName;
    }
}
