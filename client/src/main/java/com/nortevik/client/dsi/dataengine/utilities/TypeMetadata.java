package com.nortevik.client.dsi.dataengine.utilities;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The SQL type of a column or parameter: its java.sql.Types code, type name, precision, scale, length
 * and signedness.
 */
public class TypeMetadata {
    private final short m_type;
    private String m_typeName;
    private short m_precision;
    private short m_scale;
    private int m_length;
    private boolean m_signed;
    private final List<IColumn> m_nestedColumnList = new ArrayList<IColumn>();

    private TypeMetadata(short type, String typeName, int precision, boolean signed) {
        m_type = type;
        m_typeName = typeName;
        m_precision = (short) precision;
        m_signed = signed;
    }

    /**
     * Creates the metadata of a SQL type with its default name (the SQL_ type name without the prefix,
     * e.g. INTEGER, VARCHAR, TYPE_TIMESTAMP), default precision and signedness.
     *
     * @param type The java.sql.Types code.
     * @return The new metadata.
     */
    public static TypeMetadata createTypeMetadata(int type) {
        switch (type) {
            case Types.BIT:
                return new TypeMetadata((short) type, "BIT", 1, false);
            case Types.BOOLEAN:
                return new TypeMetadata((short) type, "BOOLEAN", 1, false);
            case Types.TINYINT:
                return new TypeMetadata((short) type, "TINYINT", 3, true);
            case Types.SMALLINT:
                return new TypeMetadata((short) type, "SMALLINT", 5, true);
            case Types.INTEGER:
                return new TypeMetadata((short) type, "INTEGER", 10, true);
            case Types.BIGINT:
                return new TypeMetadata((short) type, "BIGINT", 19, true);
            case Types.REAL:
                return new TypeMetadata((short) type, "REAL", 7, true);
            case Types.FLOAT:
                return new TypeMetadata((short) type, "FLOAT", 15, true);
            case Types.DOUBLE:
                return new TypeMetadata((short) type, "DOUBLE", 15, true);
            case Types.DECIMAL:
                return new TypeMetadata((short) type, "DECIMAL", 38, true);
            case Types.NUMERIC:
                return new TypeMetadata((short) type, "NUMERIC", 38, true);
            case Types.DATE:
                return new TypeMetadata((short) type, "TYPE_DATE", 10, false);
            case Types.TIME:
                return new TypeMetadata((short) type, "TYPE_TIME", 8, false);
            case Types.TIMESTAMP:
                return new TypeMetadata((short) type, "TYPE_TIMESTAMP", 19, false);
            case Types.NULL:
                return new TypeMetadata((short) type, "NULL", 0, false);
            default:
                return new TypeMetadata((short) type, typeName(type), 0, false);
        }
    }

    private static String typeName(int type) {
        switch (type) {
            case Types.CHAR:
                return "CHAR";
            case Types.VARCHAR:
                return "VARCHAR";
            case Types.LONGVARCHAR:
                return "LONGVARCHAR";
            case Types.NCHAR:
                return "WCHAR";
            case Types.NVARCHAR:
                return "WVARCHAR";
            case Types.LONGNVARCHAR:
                return "WLONGVARCHAR";
            case Types.BINARY:
                return "BINARY";
            case Types.VARBINARY:
                return "VARBINARY";
            case Types.LONGVARBINARY:
                return "LONGVARBINARY";
            case Types.ARRAY:
                return "ARRAY";
            default:
                return "UNKNOWN";
        }
    }

    /** @return The java.sql.Types code. */
    public short getType() {
        return m_type;
    }

    public String getTypeName() {
        return m_typeName;
    }

    public void setTypeName(String typeName) {
        m_typeName = typeName;
    }

    /** @return The number of digits of numbers (or of the seconds fraction of times). */
    public short getPrecision() {
        return m_precision;
    }

    public void setPrecision(short precision) {
        m_precision = precision;
    }

    public short getScale() {
        return m_scale;
    }

    public void setScale(short scale) {
        m_scale = scale;
    }

    /** @return The maximum length in characters (character types) or bytes (binary types). */
    public int getLength() {
        return m_length;
    }

    public void setLength(int length) {
        m_length = length;
    }

    public boolean isSigned() {
        return m_signed;
    }

    public void setSigned(boolean signed) {
        m_signed = signed;
    }

    public boolean isCharacterType() {
        return TypeUtilities.isCharacterType(m_type);
    }

    public boolean isBinaryType() {
        return TypeUtilities.isBinaryType(m_type);
    }

    public boolean isCharacterOrBinaryType() {
        return isCharacterType() || isBinaryType();
    }

    public boolean isExactNumericType() {
        return TypeUtilities.isExactNumericType(m_type);
    }

    public boolean isIntegerType() {
        return TypeUtilities.isIntegerType(m_type);
    }

    public boolean isApproximateNumericType() {
        return TypeUtilities.isApproximateNumericType(m_type);
    }

    public boolean isIntervalType() {
        return TypeUtilities.isIntervalType(m_type);
    }

    /**
     * @return The columns nested in a value of this type, which the owner of the metadata adds to: for an
     *         ARRAY, its element column; empty for other types.
     */
    public List<IColumn> getNestedColumnList() {
        return m_nestedColumnList;
    }

    /** @return The number of digits of an interval's leading field: SQL's default, 2. */
    public short getIntervalPrecision() {
        return 2;
    }
}
