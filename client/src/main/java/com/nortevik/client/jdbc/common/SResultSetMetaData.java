/*
 * Presents the data engine's column descriptions as JDBC result set metadata for result sets,
 * taking 1-based JDBC column numbers. Each per-column method first resolves the number through
 * getColumn, so every call with a bad index fails the same way before any property is read. Most
 * answers are read straight from the column or its TypeMetadata. Display size, precision and scale
 * are derived from the type. Subclasses supply the JDBC-version specifics.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.Searchable;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.dsi.dataengine.utilities.Updatable;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.conversion.TypeConverter;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * ResultSetMetaData over the data engine's column descriptions ({@link IColumn}).
 */
public abstract class SResultSetMetaData implements ResultSetMetaData {
    private final List<? extends IColumn> m_columns;
    private final ILogger m_logger;
    private final IWarningListener m_warningListener;

    /**
     * @param columns         The result columns, in order.
     * @param logger          The logger.
     * @param warningListener Gives the message source of errors.
     */
    protected SResultSetMetaData(List<? extends IColumn> columns, ILogger logger, IWarningListener warningListener) {
        m_columns = columns;
        m_logger = logger;
        m_warningListener = warningListener;
    }

    /**
     * Maps a 1-based JDBC column number to the 0-based list entry. Zero, negative numbers and
     * numbers past the column count are rejected as a non-transient SQLException. With an empty
     * column list, every index is rejected.
     */
    private IColumn getColumn(int column) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, column);
        if (1 > column || column > m_columns.size()) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_COLUMN_INDEX,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(column));
        }
        return m_columns.get(column - 1);
    }

    @Override
    public int getColumnCount() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_columns.size();
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        return getColumn(column).isAutoUnique();
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        return getColumn(column).isCaseSensitive();
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        return Searchable.PREDICATE_NONE != getColumn(column).getSearchable();
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        // The column is looked up only so that an invalid index still throws; no column is
        // reported as currency.
        getColumn(column);
        return false;
    }

    @Override
    public int isNullable(int column) throws SQLException {
        // The enum's ordinal is returned as the JDBC nullability constant, so its declaration
        // order must line up with columnNoNulls (0), columnNullable (1) and columnNullableUnknown
        // (2).
        return getColumn(column).getNullable().ordinal();
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        return getColumn(column).getTypeMetadata().isSigned();
    }

    /** @return The characters needed to show a value: the column size plus sign and decimal point. */
    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        TypeMetadata type = getColumn(column).getTypeMetadata();
        // Starts from the column size and adjusts it by type family; types not named below keep
        // that size unchanged.
        long size = TypeUtilities.getColumnSize(type);
        if (type.isBinaryType()) {
            // Binary sizes are doubled, e.g. a column size of 8 gives 16.
            size *= 2;
        } else if (Types.REAL == type.getType()) {
            size = 14;
        } else if (type.isApproximateNumericType()) {
            size = 24;
        } else if (type.isIntegerType() || type.isExactNumericType()) {
            // Adds one for a sign on signed types and one for a decimal point when the scale is
            // positive. For example, a signed DECIMAL of size 10 and scale 2 gives 10 + 1 + 1 =
            // 12.
            size += (type.isSigned() ? 1 : 0) + (0 < type.getScale() ? 1 : 0);
        } else if (Types.BOOLEAN == type.getType()) {
            size = 5;
        }
        // The size is a long and doubling can exceed the int range, so it is capped at
        // Integer.MAX_VALUE before narrowing.
        return (int) Math.min(Integer.MAX_VALUE, size);
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        return getColumn(column).getLabel();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return getColumn(column).getName();
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        return getColumn(column).getSchemaName();
    }

    /** @return The precision of numbers, the length of character and binary types, the width of dates. */
    @Override
    public int getPrecision(int column) throws SQLException {
        return (int) Math.min(Integer.MAX_VALUE, TypeUtilities.getColumnSize(getColumn(column).getTypeMetadata()));
    }

    @Override
    public int getScale(int column) throws SQLException {
        TypeMetadata type = getColumn(column).getTypeMetadata();
        // Only exact numerics and TIME/TIMESTAMP (fractional seconds) report their scale; every
        // other type reports 0.
        boolean hasScale =
            type.isExactNumericType() || Types.TIME == type.getType() || Types.TIMESTAMP == type.getType();
        return hasScale ? type.getScale() : 0;
    }

    @Override
    public String getTableName(int column) throws SQLException {
        return getColumn(column).getTableName();
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        return getColumn(column).getCatalogName();
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return getColumn(column).getTypeMetadata().getType();
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return getColumn(column).getTypeMetadata().getTypeName();
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        return Updatable.READ_ONLY == getColumn(column).getUpdatable();
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        // Any state other than READ_ONLY counts as writable, whereas isDefinitelyWritable requires
        // exactly WRITE.
        return Updatable.READ_ONLY != getColumn(column).getUpdatable();
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return Updatable.WRITE == getColumn(column).getUpdatable();
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        return TypeConverter.getJavaClassName(getColumn(column).getTypeMetadata().getType());
    }
}
