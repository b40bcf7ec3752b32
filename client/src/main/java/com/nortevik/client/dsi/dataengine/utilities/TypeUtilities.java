package com.nortevik.client.dsi.dataengine.utilities;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;

import java.sql.Types;

/**
 * Static helpers classifying SQL types (java.sql.Types codes, plus the interval codes 101-113) and
 * giving their catalog sizes.
 */
public final class TypeUtilities {
    /** Lowest and highest interval type code (year ... minute to second). */
    private static final int INTERVAL_FIRST = 101;
    private static final int INTERVAL_LAST = 113;

    private TypeUtilities() {
    }

    public static boolean isCharacterType(int type) {
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return true;
            default:
                return false;
        }
    }

    public static boolean isBinaryType(int type) {
        return Types.BINARY == type || Types.VARBINARY == type || Types.LONGVARBINARY == type;
    }

    /** @return Whether type is DECIMAL or NUMERIC. */
    public static boolean isExactNumericType(int type) {
        return Types.DECIMAL == type || Types.NUMERIC == type;
    }

    public static boolean isIntegerType(int type) {
        return Types.TINYINT == type || Types.SMALLINT == type || Types.INTEGER == type || Types.BIGINT == type;
    }

    public static boolean isApproximateNumericType(int type) {
        return Types.REAL == type || Types.FLOAT == type || Types.DOUBLE == type;
    }

    /** @return Whether type is an exact, integer or approximate number. */
    public static boolean isNumberType(int type) {
        return isExactNumericType(type) || isIntegerType(type) || isApproximateNumericType(type);
    }

    /** @return The ODBC name of type, e.g. SQL_INTEGER, SQL_TYPE_DATE. */
    public static String sqlTypeToString(short type) {
        return "SQL_" + TypeMetadata.createTypeMetadata(type).getTypeName();
    }

    /**
     * @return How many levels of arrays the elements of array hold: 0 for an array of scalars, 1 for an array of
     *         arrays of scalars, and so on.
     */
    public static int getDimensionofArray(IArray array) {
        int dimension = 0;
        IColumn element = array.getBaseColumn();
        while (Types.ARRAY == element.getTypeMetadata().getType()) {
            dimension++;
            element = element.getTypeMetadata().getNestedColumnList().get(0);
        }
        return dimension;
    }

    public static boolean isIntervalType(int type) {
        return INTERVAL_FIRST <= type && type <= INTERVAL_LAST;
    }

    /**
     * @return The column size of catalog functions: the length of character and binary types, the
     *         precision of numbers, the display width of dates and times.
     */
    public static long getColumnSize(TypeMetadata metadata) {
        int fraction = 0 < metadata.getScale() ? metadata.getScale() + 1 : 0;
        switch (metadata.getType()) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return metadata.isSigned() ? 19 : 20;
            case Types.REAL:
                return 7;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 15;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return metadata.getPrecision();
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8 + fraction;
            case Types.TIMESTAMP:
                return 19 + fraction;
            default:
                return metadata.getLength();
        }
    }

    /**
     * @return The number of bytes a value of a fixed-size type takes (BUFFER_LENGTH of catalog functions).
     */
    public static int getSizeInBytes(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
                return 1;
            case Types.SMALLINT:
                return 2;
            case Types.INTEGER:
            case Types.REAL:
                return 4;
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.DOUBLE:
                return 8;
            case Types.DATE:
            case Types.TIME:
                return 6;
            case Types.TIMESTAMP:
                return 16;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return 40;
            default:
                return 0;
        }
    }

    /**
     * @return The verbose type (SQL_DATA_TYPE): 9 for dates and times, 10 for intervals, else the type.
     */
    public static short getVerboseTypeFromConciseType(int type) {
        if (Types.DATE == type || Types.TIME == type || Types.TIMESTAMP == type) {
            return 9;
        }
        return (short) (isIntervalType(type) ? 10 : type);
    }

    /**
     * @return The subcode (SQL_DATETIME_SUB): 1, 2, 3 for date, time, timestamp, the interval code for
     *         intervals, 0 for other types.
     */
    public static short getIntervalCodeFromConciseType(int type) {
        switch (type) {
            case Types.DATE:
                return 1;
            case Types.TIME:
                return 2;
            case Types.TIMESTAMP:
                return 3;
            default:
                return (short) (isIntervalType(type) ? type - 100 : 0);
        }
    }

    /**
     * @return The ODBC 2 codes 9, 10, 11 for DATE, TIME, TIMESTAMP when isODBC2, else type unchanged.
     */
    public static int NormalizeDateTimeTypeForODBC2(int type, boolean isODBC2) {
        if (isODBC2 && Types.DATE <= type && type <= Types.TIMESTAMP) {
            return type - 82;
        }
        return type;
    }
}
