package com.nortevik.client.dsi.dataengine.utilities;

/**
 * Describes one parameter marker of a prepared statement: its position, direction, SQL type,
 * nullability and (for procedure calls) name.
 */
public class ParameterMetadata {
    private final int m_index;
    private final ParameterType m_parameterType;
    private final TypeMetadata m_typeMetadata;
    private final Nullable m_nullable;
    private final String m_name;

    /**
     * @param index         The 1-based position of the parameter.
     * @param parameterType INPUT, OUTPUT, INPUT_OUTPUT, RETURN_VALUE or UNKNOWN.
     * @param typeMetadata  The parameter's SQL type.
     * @param nullable      Whether the parameter accepts NULL.
     * @param name          The parameter's name, null when it has none.
     */
    public ParameterMetadata(int index, ParameterType parameterType, TypeMetadata typeMetadata, Nullable nullable,
        String name) {
        m_index = index;
        m_parameterType = parameterType;
        m_typeMetadata = typeMetadata;
        m_nullable = nullable;
        m_name = name;
    }

    public int getIndex() {
        return m_index;
    }

    public ParameterType getParameterType() {
        return m_parameterType;
    }

    public TypeMetadata getTypeMetadata() {
        return m_typeMetadata;
    }

    public Nullable getNullable() {
        return m_nullable;
    }

    public String getName() {
        return m_name;
    }
}
