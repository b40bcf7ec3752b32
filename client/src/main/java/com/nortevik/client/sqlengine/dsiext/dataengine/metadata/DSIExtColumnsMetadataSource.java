package com.nortevik.client.sqlengine.dsiext.dataengine.metadata;

import com.nortevik.client.dsi.core.impl.DSIDriver;
import com.nortevik.client.dsi.core.utilities.DataAccessApiContext;
import com.nortevik.client.dsi.core.utilities.OdbcContext;
import com.nortevik.client.dsi.dataengine.filters.IFilter;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.DSITypeUtilities;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.dsi.dataengine.utilities.Nullable;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.sqlengine.dsiext.dataengine.IMetadataHelper;
import com.nortevik.client.sqlengine.dsiext.dataengine.Identifier;
import com.nortevik.client.sqlengine.dsiext.dataengine.OpenTableType;
import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngine;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * IMetadataSource that provides metadata about the columns at a catalog /
 * schema. Also, supports filtering on only catalog / schema / table
 */
public class DSIExtColumnsMetadataSource extends DSIExtPartiallyFilteredMetadataSource {

    /**
     * The ODBC constant for "unknown length".
     */
    private static final int SQL_NO_TOTAL = -3;

    private ILogger m_logger;

    /**
     * The parent data engine.
     */
    private SqlDataEngine m_dataEngine;

    /**
     * The columns of the current table.
     */
    private List<? extends IColumn> m_currentColumns;

    /**
     * The index, within m_currentColumns, of the current row.
     */
    private int m_currentColumnIndex;

    /**
     * @deprecated Use {@link #DSIExtColumnsMetadataSource(ILogger, IMetadataHelper, SqlDataEngine, List)}
     */
    @Deprecated
    public DSIExtColumnsMetadataSource(ILogger logger, Map<MetadataSourceColumnTag, String> metadataSearchPatterns,
                                       IMetadataHelper metadataHelper, SqlDataEngine dataEngine) {
        // Passing TABLE_NAME to super makes the rows come one table at a time. init runs after
        // super, so m_logger and m_dataEngine are still null while super's constructor runs.
        super(metadataSearchPatterns, metadataHelper, MetadataSourceColumnTag.TABLE_NAME, dataEngine.getIsODBC2());

        init(logger, dataEngine);
    }
    
    public DSIExtColumnsMetadataSource(ILogger logger, IMetadataHelper metadataHelper, SqlDataEngine dataEngine, List<IFilter> filters) {
        super(metadataHelper, MetadataSourceColumnTag.TABLE_NAME, dataEngine.getIsODBC2(), filters);

        init(logger, dataEngine);
    }

    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(m_logger);

        closeCursor();
    }

    @Override
    public void closeCursor() {
        LogUtilities.logFunctionEntrance(m_logger);

        // With the columns dropped, the next moveToNextRow goes on to the next table instead of
        // continuing this one.
        m_currentColumns = null;
    }

    @Override
    public boolean getMetadata(MetadataSourceColumnTag tag, long outputBufferOffset, long outputBufferLengthBytes,
                               DataWrapper outputAccessor) throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, tag, outputBufferOffset, outputBufferLengthBytes);

        // Only valid after moveToNextRow has returned true. Before that, or after closeCursor, the
        // list and index do not point at a column.
        IColumn currentColumn = m_currentColumns.get(m_currentColumnIndex);

        switch (tag) {

        case CATALOG_NAME:
            return DSITypeUtilities.outputVarCharStringData(currentColumn.getCatalogName(), outputAccessor, outputBufferOffset,
                    outputBufferLengthBytes);

        case SCHEMA_NAME:
            return DSITypeUtilities.outputVarCharStringData(currentColumn.getSchemaName(), outputAccessor, outputBufferOffset,
                    outputBufferLengthBytes);

        case TABLE_NAME:
            return DSITypeUtilities.outputVarCharStringData(currentColumn.getTableName(), outputAccessor, outputBufferOffset,
                    outputBufferLengthBytes);

        case COLUMN_NAME:
            return DSITypeUtilities.outputVarCharStringData(currentColumn.getName(), outputAccessor, outputBufferOffset,
                    outputBufferLengthBytes);

        case DATA_TYPE:
            outputAccessor.setSmallInt(NormalizeDateTimeTypeForODBC2(currentColumn.getTypeMetadata().getType()));
            return false;

        case DATA_TYPE_NAME:
            return DSITypeUtilities.outputVarCharStringData(currentColumn.getTypeMetadata().getTypeName(), outputAccessor,
                    outputBufferOffset, outputBufferLengthBytes);

        case COLUMN_SIZE:
            // Even if the actual precision is infinite, always clamp it to the max positive value of a 32-bit integer.
            outputAccessor.setInteger(Math.min(Integer.MAX_VALUE, TypeUtilities.getColumnSize(currentColumn.getTypeMetadata())));
            return false;

        case BUFFER_LENGTH:
            /*
             * Character and binary sizes are computed by computeBufferSize, which reports
             * SQL_NO_TOTAL when the size would exceed the maximum positive value of a 32-bit integer.
             */
            long bufferLength;
            TypeMetadata columnTypeMetadata = currentColumn.getTypeMetadata();
            if (columnTypeMetadata.isCharacterType()) {
                // For example, a length of 100 at 4 bytes per code point gives 400.
                bufferLength = computeBufferSize(currentColumn.getColumnLength(), getMaxCodepointSize(columnTypeMetadata));
            }
            else if (columnTypeMetadata.isBinaryType()) {
                // Binary lengths are already counted in bytes, so the unit size is 1.
                bufferLength = computeBufferSize(currentColumn.getColumnLength(), 1);
            }
            else {
                // Other types report the fixed byte size of their type code.
                bufferLength = TypeUtilities.getSizeInBytes(columnTypeMetadata.getType());
            }
            outputAccessor.setInteger(bufferLength);
            return false;

        case DECIMAL_DIGITS:
            TypeMetadata typeMetadata = currentColumn.getTypeMetadata();
            // 92 = SQL_TYPE_TIME, 93 = SQL_TYPE_TIMESTAMP
            if (typeMetadata.isIntervalType() || java.sql.Types.TIME == typeMetadata.getType()
                    || java.sql.Types.TIMESTAMP == typeMetadata.getType()) {

                // For these types the precision is reported, not the scale.
                outputAccessor.setSmallInt(typeMetadata.getPrecision());
            }
            else if (typeMetadata.isExactNumericType()) {
                outputAccessor.setSmallInt(typeMetadata.getScale());
            }
            else if (typeMetadata.isIntegerType()) {
                outputAccessor.setSmallInt(0);
            }
            else {
                // Set this output to NULL (vs. the empty string), because the type it needs to populate
                // (smallint) is a numeric type.
                outputAccessor.setNull(java.sql.Types.SMALLINT);
            }
            return false;

        case NUM_PREC_RADIX:
            Integer radix;
            typeMetadata = currentColumn.getTypeMetadata();
            // Integer and exact numeric types count their precision in decimal digits; approximate
            // types count it in bits.
            if (typeMetadata.isIntegerType() || typeMetadata.isExactNumericType()) {
                radix = 10;
            }
            else if (typeMetadata.isApproximateNumericType()) {
                radix = 2;
            }
            else {
                // Set this output to NULL (vs. the empty string), because the type it needs to populate
                // (smallint) is a numeric type.
                radix = null;
            }
            outputAccessor.setSmallInt(radix);
            return false;

        case NULLABLE:
            // Writes the enum's ordinal, so the declaration order of Nullable fixes the numbers
            // reported. Reordering the enum changes this output.
            outputAccessor.setSmallInt(currentColumn.getNullable().ordinal());
            return false;

        case REMARKS:
            // Return NULL. We don't use separate remark strings for individual columns.
            outputAccessor.setNull(java.sql.Types.VARCHAR);
            return false;

        case COLUMN_DEF:
            // Return NULL. We don't have column default values.
            outputAccessor.setNull(java.sql.Types.VARCHAR);
            return false;

        case SQL_DATA_TYPE:
            // Reports the verbose form of the column's concise type code.
            outputAccessor.setSmallInt(TypeUtilities
                    .getVerboseTypeFromConciseType(currentColumn.getTypeMetadata().getType()));
            return false;

        case SQL_DATETIME_SUB:
            // Test to see if the type is an interval.
            short intervalCode = TypeUtilities.getIntervalCodeFromConciseType(currentColumn.getTypeMetadata().getType());

            // If a zero was returned, the type is not an interval type.
            if (0 == intervalCode) {
                // Set this output to NULL (vs. the empty string), because the type it needs to populate
                // (smallint) is a numeric type.
                outputAccessor.setNull(java.sql.Types.SMALLINT);
            }
            else {
                outputAccessor.setSmallInt(intervalCode);
            }
            return false;

        case CHAR_OCTET_LENGTH:
            /*
             * If the type is a character or binary type, we use the computeBufferSize helper method:
             * it has return-on-failure semantics as opposed to throwing.
             */
            typeMetadata = currentColumn.getTypeMetadata();
            if (typeMetadata.isCharacterType()) {
                // Uses the same byte sizes as BUFFER_LENGTH for character and binary types.
                outputAccessor.setInteger(computeBufferSize(currentColumn.getColumnLength(), getMaxCodepointSize(typeMetadata)));
            }
            else if (typeMetadata.isBinaryType()) {
                outputAccessor.setInteger(computeBufferSize(currentColumn.getColumnLength(), 1));
            }
            else {
                // Set this output to NULL (vs. the empty string), because the type it needs to populate
                // (integer) is a numeric type.
                outputAccessor.setNull(java.sql.Types.INTEGER);
            }
            return false;

        case ORDINAL_POSITION:
            // Ordinal positions count from 1, so index 0 gives 1.
            outputAccessor.setInteger(1L + m_currentColumnIndex);
            return false;

        case IS_NULLABLE:
            // In addition to returning YES or NO, the empty string is returned for an unknown value.
            return DSITypeUtilities.outputVarCharStringData(nullableToIsNullable(currentColumn.getNullable()), outputAccessor,
                    outputBufferOffset, outputBufferLengthBytes);

        case USER_DATA_TYPE:
            // No user-defined types are reported, so simply return 0.
            outputAccessor.setSmallInt(0);
            return false;

        case IS_AUTOINCREMENT:
            // Only YES or NO; unlike IS_NULLABLE, there is no unknown value here.
            return DSITypeUtilities.outputVarCharStringData(currentColumn.isAutoUnique() ? "YES" : "NO", outputAccessor,
                    outputBufferOffset, outputBufferLengthBytes);

        case IS_GENERATEDCOLUMN:
            // Always the empty string.
            return DSITypeUtilities.outputVarCharStringData("", outputAccessor, outputBufferOffset, outputBufferLengthBytes);

        default:
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_METADATA_COLUMN_TAG.name(), tag.name());
        }
    }

    @Override
    public boolean hasMoreRows() {
        LogUtilities.logFunctionEntrance(m_logger);

        // Checks the current table's remaining columns and whether another table follows. The next
        // table is not opened to see whether it has any columns.
        return (null != m_currentColumns && m_currentColumnIndex < m_currentColumns.size() - 1) || hasNextProcedureOrTable();
    }

    @Override
    public boolean moveToNextRow() {
        LogUtilities.logFunctionEntrance(m_logger);

        // The loop skips tables that have no columns. Each new table starts at index -1 and is
        // left at once if it is empty.
        do {
            // Scroll forward.
            if (null != m_currentColumns && m_currentColumnIndex < m_currentColumns.size() - 1) {
                ++m_currentColumnIndex;
                return true;
            }

            // Scrolling forward failed; scroll to the next table.
        } while (moveToNextTable());

        return false;
    }

    private boolean moveToNextTable() {
        LogUtilities.logFunctionEntrance(m_logger);

        Identifier catTableName = getNextProcedureOrTable();
        // No table is left, so the columns are cleared and the walk over rows ends.
        if (null == catTableName) {
            m_currentColumns = null;
            return false;
        }

        try {
            // A null table from the data engine fails here with a NullPointerException that names
            // the engine and the table.
            m_currentColumns = 
                Objects.requireNonNull(m_dataEngine.openTable(catTableName.getCatalog(), catTableName.getSchema(),
                    catTableName.getName(), OpenTableType.READ_ONLY),
                    () -> String.format("%s.openTable(\"%s\", \"%s\", \"%s\") returned NULL, even though that "
                            + "Catalog/Schema/ProcedureName was returned from the metadata helper!",
                        m_dataEngine.getClass().getName(), catTableName.getCatalog(),
                            catTableName.getSchema(), catTableName.getName()))
                    .getSelectColumns();
            // Set to -1 so that the next step in moveToNextRow lands on the first column.
            m_currentColumnIndex = -1;
        } catch (ErrorException e) {
            // moveToNextRow declares no checked exceptions, so a failure to open the table is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }

        return true;
    }

    /**
     * Maps from enum Nullable type to the string return for IS_NULLABLE column.
     * 
     * @param nullable
     *            The nullableness enum to map.
     * @return "YES" for NULLABLE, "NO" for NO_NULLS, or an empty string for any other
     *         nullableness value.
     */
    private String nullableToIsNullable(Nullable nullable) {
        LogUtilities.logFunctionEntrance(m_logger, nullable);

        if (Nullable.NULLABLE == nullable) {
            return "YES";
        }
        else if (Nullable.NO_NULLS == nullable) {
            return "NO";
        }
        else {
            // The column's nullableness is unknown.
            return "";
        }
    }

    private void init(ILogger logger, SqlDataEngine dataEngine) {
        LogUtilities.logFunctionEntrance(logger);

        m_logger = logger;
        m_dataEngine = dataEngine;
    }
    
    
    /**
     * Computes a 32-bit signed integer value according to the following formula, while
     * guarding against overflow:
     *
     * <pre>
     * <code>
     *
     *     maxBytesPerUnit * columnLength
     *
     * </code>
     * </pre>
     *
     * <p>
     * This method has return-on-failure semantics: in the event of an overflow,
     * this method will return SQL_NO_TOTAL (the ODBC constant for "unknown
     * length").
     * </p>
     *
     * @param columnLength
     *        Specifies the conceptual length of the receiving buffer, in
     *        units whose sizes are defined by {@code maxBytesPerUnit}.
     * @param maxBytesPerUnit
     *        The size of the individual element that {@code columnLength}'s
     *        value refers to in bytes.
     * @return a 32-bit signed integer by applying the formula documented above.
     */
    private static int computeBufferSize(long columnLength, long maxBytesPerUnit) {
        // A negative length or a non-positive unit size is the caller's error, and is checked only
        // when assertions are enabled.
        assert columnLength >= 0;
        assert maxBytesPerUnit > 0;

        // Integer division gives the largest length that still fits. At 4 bytes per unit,
        // 2147483647 / 4 = 536870911, so 536870911 units give 2147483644 bytes, while 536870912
        // units give SQL_NO_TOTAL. A unit size of zero also gives SQL_NO_TOTAL, and testing for it
        // first keeps the division from running with zero.
        if (0 == maxBytesPerUnit || (Integer.MAX_VALUE / maxBytesPerUnit) < columnLength) {
            // Return SQL_NO_TOTAL to denote that the size can't be determined
            return DSIExtColumnsMetadataSource.SQL_NO_TOTAL;
        } else {
            // The check above keeps the product within int range, so the cast loses nothing.
            return (int) (columnLength * maxBytesPerUnit);
        }
    }

    /**
     * Returns the maximum codepoint size, in bytes, for the given character type.
     *
     * <p>
     * For ODBC, the size comes from the ODBC context, depending on whether the type is a
     * wide-character type; otherwise the maximum UTF-8 length of 4 bytes is returned.
     * </p>
     *
     * @param metadata
     *        The character type whose maximum codepoint size we are to query.
     * @return the type's maximum codepoint size in bytes
     */
    private long getMaxCodepointSize(TypeMetadata metadata) {
        assert (metadata.isCharacterType());

        // Requires the data engine to have a parent statement with a connection.
        DataAccessApiContext dataAccessApiContext = m_dataEngine.getParentStatement().getParentConnection().getDataAccessApiContext();

        if (DataAccessApiContext.Api.ODBC.equals(dataAccessApiContext.GetApi())) {
            // Relies on an ODBC API always coming with an OdbcContext.
            OdbcContext context = (OdbcContext)dataAccessApiContext;
            return isWideChar(metadata) ? context.getSqlCWCharMaxCodepointSize()
                                        : context.getSqlCCharMaxCodepointSize();
        } else {
            // return the max UTF-8 length of 4 bytes for all character types
            return 4;
        }
    }

    private static boolean isWideChar(TypeMetadata metadata) {
        // -10 = SQL_WLONGVARCHAR, -9 = SQL_WVARCHAR, -8 = SQL_WCHAR
        switch (metadata.getType()) {
        case -10:
        case -9:
        case -8:
            return true;
        }
        return false;
    }

}
