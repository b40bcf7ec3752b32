package com.nortevik.client.sqlengine.dsiext.dataengine;

/**
 * A catalog, schema and name triple identifying a table or a procedure, filled by an {@link IMetadataHelper}.
 */
public class Identifier
{
    private String m_catalog;

    private String m_schema;

    private String m_name;

    public String getCatalog()
    {
        return m_catalog;
    }

    public String getSchema()
    {
        return m_schema;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * Sets the three parts of the identifier.
     */
    public void set(String catalog, String schema, String name)
    {
        m_catalog = catalog;
        m_schema = schema;
        m_name = name;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        if (null != m_catalog)
        {
            builder.append(m_catalog).append('.');
        }
        if (null != m_schema)
        {
            builder.append(m_schema).append('.');
        }
        return builder.append(m_name).toString();
    }
}
