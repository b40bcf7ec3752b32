package com.nortevik.client.dsi.dataengine.utilities;

/**
 * The value bound to one parameter for one execution: the parameter's metadata and the value, whose
 * DataWrapper type is the SQL type the application bound it as (NULL values have isNull()).
 */
public class ParameterInputValue {
    private final ParameterMetadata m_metadata;
    private final DataWrapper m_data;

    public ParameterInputValue(ParameterMetadata metadata, DataWrapper data) {
        m_metadata = metadata;
        m_data = data;
    }

    public ParameterMetadata getMetadata() {
        return m_metadata;
    }

    public DataWrapper getData() {
        return m_data;
    }
}
