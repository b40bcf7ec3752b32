package com.nortevik.client.dsi.dataengine.utilities;

/**
 * Whether a column or parameter accepts NULL; the ordinal is the JDBC value
 * (columnNoNulls, columnNullable, columnNullableUnknown).
 */
public enum Nullable {
    NO_NULLS("NO"), NULLABLE("YES"), UNKNOWN("");

    private final String m_isNullable;

    Nullable(String isNullable) {
        m_isNullable = isNullable;
    }

    /**
     * @param value The JDBC nullability value (0, 1 or 2).
     * @return The matching constant.
     */
    public static Nullable getEnumByValue(int value) {
        return values()[value];
    }

    /**
     * @return The IS_NULLABLE text of catalog functions: "YES", "NO" or "" when unknown.
     */
    public String isNullable() {
        return m_isNullable;
    }
}
