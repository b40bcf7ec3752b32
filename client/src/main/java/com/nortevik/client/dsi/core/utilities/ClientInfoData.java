package com.nortevik.client.dsi.core.utilities;

/**
 * The description of one client info property a connection supports: name, maximum value length, default value
 * and description (the columns of DatabaseMetaData.getClientInfoProperties()).
 */
public class ClientInfoData
{
    private final String m_name;

    private final int m_maxLength;

    private final String m_defaultValue;

    private final String m_description;

    /**
     * @param name the property name.
     * @param maxLength the maximum length of a value.
     * @param defaultValue the default value.
     * @param description the description of the property.
     */
    public ClientInfoData(String name, int maxLength, String defaultValue, String description)
    {
        m_name = name;
        m_maxLength = maxLength;
        m_defaultValue = defaultValue;
        m_description = description;
    }

    /**
     * @return the property name.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * @return the maximum length of a value.
     */
    public int getMaxLength()
    {
        return m_maxLength;
    }

    /**
     * @return the default value.
     */
    public String getDefaultValue()
    {
        return m_defaultValue;
    }

    /**
     * @return the description of the property.
     */
    public String getDescription()
    {
        return m_description;
    }
}
