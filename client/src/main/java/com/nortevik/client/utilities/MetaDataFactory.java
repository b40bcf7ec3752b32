/*
 * Builds, for each java.sql.DatabaseMetaData result set, the ordered list of ColumnMetadata that
 * describes its columns. createMetaData maps a MetadataSourceID to one of the public create
 * methods. Each create method lists column names paired with java.sql.Types codes and hands them
 * to the private columns helper. That helper turns every pair into a nullable ColumnMetadata and
 * gives VARCHAR columns a length of 128. Every call builds a new list of new ColumnMetadata
 * objects, and the class holds no mutable state of its own.
 */
package com.nortevik.client.utilities;

import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.dsi.dataengine.utilities.Nullable;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.exceptions.NumericOverflowException;

import java.sql.Types;
import java.util.ArrayList;

/**
 * Builds the column layouts JDBC defines for the result sets of java.sql.DatabaseMetaData (names and types of
 * each column, in order), one create method per metadata result set.
 */
public final class MetaDataFactory
{
    /** Column length of the character columns. */
    private static final int STRING_LENGTH = 128;

    /**
     * The Types codes are kept as boxed Integer constants so they can sit in the Object varargs of
     * columns next to the String names; columns unboxes them again before use.
     */
    private static final Integer VARCHAR = Types.VARCHAR;

    private static final Integer INTEGER = Types.INTEGER;

    private static final Integer SMALLINT = Types.SMALLINT;

    private static final Integer BIGINT = Types.BIGINT;

    /**
     * BOOLEAN is used only by the yes/no flags of getIndexInfo and getTypeInfo.
     */
    private static final Integer BOOLEAN = Types.BOOLEAN;

    private MetaDataFactory()
    {
    }

    /**
     * @param id      the metadata result.
     * @param version the JDBC version.
     * @return the layout JDBC defines for the metadata result.
     */
    public static ArrayList<ColumnMetadata> createMetaData(MetadataSourceID id, JDBCVersion version)
    {
        // Switching on a null id throws NullPointerException. The JDBC version matters only in the
        // COLUMNS, PROCEDURES and PROCEDURE_COLUMNS cases, because only those pass it on.
        switch (id)
        {
            case TABLES:
                return createTablesMetaData();
            case CATALOG_ONLY:
                return createCatalogOnlyMetaData();
            case SCHEMA_ONLY:
            // SCHEMA_ONLY and CATALOG_SCHEMA_ONLY fall through to the same two-column schema
            // layout.
            case CATALOG_SCHEMA_ONLY:
                return createSchemasOnlyMetaData();
            case TABLETYPE_ONLY:
                return createTableTypesMetaData();
            case COLUMNS:
                return createColumnsMetaData(version);
            case STATISTICS:
                return createIndexInfoMetaData();
            case SUPERTABLES:
                return createSuperTablesMetaData();
            case SUPERTYPES:
                return createSuperTypesMetaData();
            case TABLE_PRIVILEGES:
                return createTablePrivilegesMetaData();
            case FOREIGN_KEYS:
                return createForeignKeysMetaData();
            case PRIMARY_KEYS:
                return createPrimaryKeysMetaData();
            case SPECIAL_COLUMNS:
                return createSpecialColumnsMetaData();
            case COLUMN_PRIVILEGES:
                return createColumnPrivilegesMetaData();
            case PROCEDURES:
                return createProceduresMetaData(version);
            case PROCEDURE_COLUMNS:
                return createProcedureColumnsMetaData(version);
            case TYPE_INFO:
                return createTypeInfoMetaData();
            case ATTRIBUTES:
                return createAttributeMetaData();
            case UDT:
                return createUDTMetaData();
            case FUNCTIONS_JDBC4:
                return createFunctionsMetaData();
            case FUNCTION_COLUMNS_JDBC4:
                return createFunctionColumnsMetaData();
            // PSEUDO_COLUMNS_JDBC41 and every id without its own case above get the pseudo-columns
            // layout instead of an error.
            case PSEUDO_COLUMNS_JDBC41:
            default:
                return createPseudoColumnsMetaData();
        }
    }

    /** @return the layout of getAttributes. */
    public static ArrayList<ColumnMetadata> createAttributeMetaData()
    {
        // Gives 21 columns; SOURCE_DATA_TYPE is the only SMALLINT and the rest are VARCHAR or
        // INTEGER.
        return columns(
            "TYPE_CAT", VARCHAR, "TYPE_SCHEM", VARCHAR, "TYPE_NAME", VARCHAR, "ATTR_NAME", VARCHAR,
            "DATA_TYPE", INTEGER, "ATTR_TYPE_NAME", VARCHAR, "ATTR_SIZE", INTEGER, "DECIMAL_DIGITS", INTEGER,
            "NUM_PREC_RADIX", INTEGER, "NULLABLE", INTEGER, "REMARKS", VARCHAR, "ATTR_DEF", VARCHAR,
            "SQL_DATA_TYPE", INTEGER, "SQL_DATETIME_SUB", INTEGER, "CHAR_OCTET_LENGTH", INTEGER,
            "ORDINAL_POSITION", INTEGER, "IS_NULLABLE", VARCHAR, "SCOPE_CATALOG", VARCHAR, "SCOPE_SCHEMA", VARCHAR,
            "SCOPE_TABLE", VARCHAR, "SOURCE_DATA_TYPE", SMALLINT);
    }

    /** @return the layout of getCatalogs. */
    public static ArrayList<ColumnMetadata> createCatalogOnlyMetaData()
    {
        // A single VARCHAR column, so each row of getCatalogs carries one catalog name.
        return columns("TABLE_CAT", VARCHAR);
    }

    /** @return the layout of getClientInfoProperties. */
    public static ArrayList<ColumnMetadata> createClientInfoPropertiesMetadata()
    {
        // No MetadataSourceID case in createMetaData leads here, so this layout is only obtained
        // by calling the method directly.
        return columns("NAME", VARCHAR, "MAX_LEN", INTEGER, "DEFAULT_VALUE", VARCHAR, "DESCRIPTION", VARCHAR);
    }

    /** @return the layout of getColumnPrivileges. */
    public static ArrayList<ColumnMetadata> createColumnPrivilegesMetaData()
    {
        return columns(
            "TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "COLUMN_NAME", VARCHAR,
            "GRANTOR", VARCHAR, "GRANTEE", VARCHAR, "PRIVILEGE", VARCHAR, "IS_GRANTABLE", VARCHAR);
    }

    /**
     * @param version the JDBC version: IS_GENERATEDCOLUMN exists from JDBC 4.1 on.
     * @return the layout of getColumns.
     */
    public static ArrayList<ColumnMetadata> createColumnsMetaData(JDBCVersion version)
    {
        // The 23 columns every version gets, from TABLE_CAT through IS_AUTOINCREMENT, in the order
        // that JDBC column indexes follow.
        ArrayList<ColumnMetadata> result = columns(
            "TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "COLUMN_NAME", VARCHAR,
            "DATA_TYPE", INTEGER, "TYPE_NAME", VARCHAR, "COLUMN_SIZE", INTEGER, "BUFFER_LENGTH", INTEGER,
            "DECIMAL_DIGITS", INTEGER, "NUM_PREC_RADIX", INTEGER, "NULLABLE", INTEGER, "REMARKS", VARCHAR,
            "COLUMN_DEF", VARCHAR, "SQL_DATA_TYPE", INTEGER, "SQL_DATETIME_SUB", INTEGER,
            "CHAR_OCTET_LENGTH", INTEGER, "ORDINAL_POSITION", INTEGER, "IS_NULLABLE", VARCHAR,
            "SCOPE_CATALOG", VARCHAR, "SCOPE_SCHEMA", VARCHAR, "SCOPE_TABLE", VARCHAR, "SOURCE_DATA_TYPE", SMALLINT,
            "IS_AUTOINCREMENT", VARCHAR);
        // Any version other than JDBC4 adds a column, and so does a null version. For example,
        // JDBC4 yields 23 columns, while JDBC41 or JDBC42 yields 24.
        if (JDBCVersion.JDBC4 != version)
        {
            // Appending keeps the existing columns in place, so IS_GENERATEDCOLUMN always becomes
            // the last column, number 24.
            result.addAll(columns("IS_GENERATEDCOLUMN", VARCHAR));
        }
        return result;
    }

    /** @return the layout of getImportedKeys, getExportedKeys and getCrossReference. */
    public static ArrayList<ColumnMetadata> createForeignKeysMetaData()
    {
        // Gives 14 columns, 8 of them naming the primary-key and foreign-key sides. KEY_SEQ, the
        // two rule columns and DEFERRABILITY are SMALLINT codes.
        return columns(
            "PKTABLE_CAT", VARCHAR, "PKTABLE_SCHEM", VARCHAR, "PKTABLE_NAME", VARCHAR, "PKCOLUMN_NAME", VARCHAR,
            "FKTABLE_CAT", VARCHAR, "FKTABLE_SCHEM", VARCHAR, "FKTABLE_NAME", VARCHAR, "FKCOLUMN_NAME", VARCHAR,
            "KEY_SEQ", SMALLINT, "UPDATE_RULE", SMALLINT, "DELETE_RULE", SMALLINT, "FK_NAME", VARCHAR,
            "PK_NAME", VARCHAR, "DEFERRABILITY", SMALLINT);
    }

    /** @return the layout of getFunctionColumns. */
    public static ArrayList<ColumnMetadata> createFunctionColumnsMetaData()
    {
        return columns(
            "FUNCTION_CAT", VARCHAR, "FUNCTION_SCHEM", VARCHAR, "FUNCTION_NAME", VARCHAR, "COLUMN_NAME", VARCHAR,
            "COLUMN_TYPE", SMALLINT, "DATA_TYPE", INTEGER, "TYPE_NAME", VARCHAR, "PRECISION", INTEGER,
            "LENGTH", INTEGER, "SCALE", SMALLINT, "RADIX", SMALLINT, "NULLABLE", SMALLINT, "REMARKS", VARCHAR,
            "CHAR_OCTET_LENGTH", INTEGER, "ORDINAL_POSITION", INTEGER, "IS_NULLABLE", VARCHAR,
            "SPECIFIC_NAME", VARCHAR);
    }

    /** @return the layout of getFunctions. */
    public static ArrayList<ColumnMetadata> createFunctionsMetaData()
    {
        return columns(
            "FUNCTION_CAT", VARCHAR, "FUNCTION_SCHEM", VARCHAR, "FUNCTION_NAME", VARCHAR, "REMARKS", VARCHAR,
            "FUNCTION_TYPE", SMALLINT, "SPECIFIC_NAME", VARCHAR);
    }

    /** @return the layout of getIndexInfo. */
    public static ArrayList<ColumnMetadata> createIndexInfoMetaData()
    {
        // NON_UNIQUE is BOOLEAN, and CARDINALITY and PAGES are BIGINT; this is the only layout
        // that uses BIGINT.
        return columns(
            "TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "NON_UNIQUE", BOOLEAN,
            "INDEX_QUALIFIER", VARCHAR, "INDEX_NAME", VARCHAR, "TYPE", SMALLINT, "ORDINAL_POSITION", SMALLINT,
            "COLUMN_NAME", VARCHAR, "ASC_OR_DESC", VARCHAR, "CARDINALITY", BIGINT, "PAGES", BIGINT,
            "FILTER_CONDITION", VARCHAR);
    }

    /** @return the layout of getPrimaryKeys. */
    public static ArrayList<ColumnMetadata> createPrimaryKeysMetaData()
    {
        return columns(
            "TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "COLUMN_NAME", VARCHAR,
            "KEY_SEQ", SMALLINT, "PK_NAME", VARCHAR);
    }

    /**
     * @param version the JDBC version: the columns from COLUMN_DEF on exist from JDBC 4 on.
     * @return the layout of getProcedureColumns.
     */
    public static ArrayList<ColumnMetadata> createProcedureColumnsMetaData(JDBCVersion version)
    {
        // Gives 20 columns. COLUMN_DEF through SPECIFIC_NAME follow REMARKS, so their positions
        // are 14 to 20.
        return columns(
            "PROCEDURE_CAT", VARCHAR, "PROCEDURE_SCHEM", VARCHAR, "PROCEDURE_NAME", VARCHAR, "COLUMN_NAME", VARCHAR,
            "COLUMN_TYPE", SMALLINT, "DATA_TYPE", INTEGER, "TYPE_NAME", VARCHAR, "PRECISION", INTEGER,
            "LENGTH", INTEGER, "SCALE", SMALLINT, "RADIX", SMALLINT, "NULLABLE", SMALLINT, "REMARKS", VARCHAR,
            "COLUMN_DEF", VARCHAR, "SQL_DATA_TYPE", INTEGER, "SQL_DATETIME_SUB", INTEGER,
            "CHAR_OCTET_LENGTH", INTEGER, "ORDINAL_POSITION", INTEGER, "IS_NULLABLE", VARCHAR,
            "SPECIFIC_NAME", VARCHAR);
    }

    /**
     * @param version the JDBC version: SPECIFIC_NAME exists from JDBC 4 on.
     * @return the layout of getProcedures (the three reserved columns keep their ODBC names).
     */
    public static ArrayList<ColumnMetadata> createProceduresMetaData(JDBCVersion version)
    {
        // Gives 9 columns; the three INTEGER counts come before REMARKS and PROCEDURE_TYPE.
        return columns(
            "PROCEDURE_CAT", VARCHAR, "PROCEDURE_SCHEM", VARCHAR, "PROCEDURE_NAME", VARCHAR,
            "NUM_INPUT_PARAMS", INTEGER, "NUM_OUTPUT_PARAMS", INTEGER, "NUM_RESULT_SETS", INTEGER,
            "REMARKS", VARCHAR, "PROCEDURE_TYPE", SMALLINT, "SPECIFIC_NAME", VARCHAR);
    }

    /** @return the layout of getPseudoColumns. */
    public static ArrayList<ColumnMetadata> createPseudoColumnsMetaData()
    {
        // Gives 12 columns; COLUMN_USAGE is VARCHAR and comes right after the numeric size
        // columns.
        return columns(
            "TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "COLUMN_NAME", VARCHAR,
            "DATA_TYPE", INTEGER, "COLUMN_SIZE", INTEGER, "DECIMAL_DIGITS", INTEGER, "NUM_PREC_RADIX", INTEGER,
            "COLUMN_USAGE", VARCHAR, "REMARKS", VARCHAR, "CHAR_OCTET_LENGTH", INTEGER, "IS_NULLABLE", VARCHAR);
    }

    /** @return the layout of getSchemas. */
    public static ArrayList<ColumnMetadata> createSchemasOnlyMetaData()
    {
        // TABLE_SCHEM comes first and TABLE_CATALOG second, which is the reverse of the
        // catalog-then-schema order used by the other layouts.
        return columns("TABLE_SCHEM", VARCHAR, "TABLE_CATALOG", VARCHAR);
    }

    /** @return the layout of getBestRowIdentifier and getVersionColumns. */
    public static ArrayList<ColumnMetadata> createSpecialColumnsMetaData()
    {
        // DECIMAL_DIGITS is SMALLINT here but INTEGER in the getColumns layout, so readers of
        // these two result sets must not assume the same type.
        return columns(
            "SCOPE", SMALLINT, "COLUMN_NAME", VARCHAR, "DATA_TYPE", INTEGER, "TYPE_NAME", VARCHAR,
            "COLUMN_SIZE", INTEGER, "BUFFER_LENGTH", INTEGER, "DECIMAL_DIGITS", SMALLINT, "PSEUDO_COLUMN", SMALLINT);
    }

    /** @return the layout of getSuperTables. */
    public static ArrayList<ColumnMetadata> createSuperTablesMetaData()
    {
        return columns(
            "TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "SUPERTABLE_NAME", VARCHAR);
    }

    /** @return the layout of getSuperTypes. */
    public static ArrayList<ColumnMetadata> createSuperTypesMetaData()
    {
        return columns(
            "TYPE_CAT", VARCHAR, "TYPE_SCHEM", VARCHAR, "TYPE_NAME", VARCHAR, "SUPERTYPE_CAT", VARCHAR,
            "SUPERTYPE_SCHEM", VARCHAR, "SUPERTYPE_NAME", VARCHAR);
    }

    /** @return the layout of getTablePrivileges. */
    public static ArrayList<ColumnMetadata> createTablePrivilegesMetaData()
    {
        return columns(
            "TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "GRANTOR", VARCHAR,
            "GRANTEE", VARCHAR, "PRIVILEGE", VARCHAR, "IS_GRANTABLE", VARCHAR);
    }

    /** @return the layout of getTables. */
    public static ArrayList<ColumnMetadata> createTablesMetaData()
    {
        return columns(
            "TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "TABLE_TYPE", VARCHAR,
            "REMARKS", VARCHAR, "TYPE_CAT", VARCHAR, "TYPE_SCHEM", VARCHAR, "TYPE_NAME", VARCHAR,
            "SELF_REFERENCING_COL_NAME", VARCHAR, "REF_GENERATION", VARCHAR);
    }

    /** @return the layout of getTableTypes. */
    public static ArrayList<ColumnMetadata> createTableTypesMetaData()
    {
        return columns("TABLE_TYPE", VARCHAR);
    }

    /** @return the layout of getTypeInfo. */
    public static ArrayList<ColumnMetadata> createTypeInfoMetaData()
    {
        // Gives 18 columns, four of them BOOLEAN flags (CASE_SENSITIVE, UNSIGNED_ATTRIBUTE,
        // FIXED_PREC_SCALE, AUTO_INCREMENT).
        return columns(
            "TYPE_NAME", VARCHAR, "DATA_TYPE", INTEGER, "PRECISION", INTEGER, "LITERAL_PREFIX", VARCHAR,
            "LITERAL_SUFFIX", VARCHAR, "CREATE_PARAMS", VARCHAR, "NULLABLE", SMALLINT, "CASE_SENSITIVE", BOOLEAN,
            "SEARCHABLE", SMALLINT, "UNSIGNED_ATTRIBUTE", BOOLEAN, "FIXED_PREC_SCALE", BOOLEAN,
            "AUTO_INCREMENT", BOOLEAN, "LOCAL_TYPE_NAME", VARCHAR, "MINIMUM_SCALE", SMALLINT,
            "MAXIMUM_SCALE", SMALLINT, "SQL_DATA_TYPE", INTEGER, "SQL_DATETIME_SUB", INTEGER,
            "NUM_PREC_RADIX", INTEGER);
    }

    /** @return the layout of getUDTs. */
    public static ArrayList<ColumnMetadata> createUDTMetaData()
    {
        // Gives 7 columns, with BASE_TYPE as the single SMALLINT at the end.
        return columns(
            "TYPE_CAT", VARCHAR, "TYPE_SCHEM", VARCHAR, "TYPE_NAME", VARCHAR, "CLASS_NAME", VARCHAR,
            "DATA_TYPE", INTEGER, "REMARKS", VARCHAR, "BASE_TYPE", SMALLINT);
    }

    /**
     * Builds the columns of a layout.
     *
     * @param spec pairs of column name and java.sql.Types code.
     * @return the columns, in order.
     */
    private static ArrayList<ColumnMetadata> columns(Object... spec)
    {
        // spec holds name and type alternately, so half its length is the column count. For
        // example, the 46 arguments for getColumns give 23 columns.
        ArrayList<ColumnMetadata> result = new ArrayList<ColumnMetadata>(spec.length / 2);
        for (int i = 0; i < spec.length; i += 2)
        {
            // An odd-length spec makes spec[i + 1] throw ArrayIndexOutOfBoundsException. A type
            // slot that is not an Integer throws ClassCastException, as does a name slot that is
            // not a String at the setName cast.
            int type = (Integer) spec[i + 1];
            // The column's type metadata is derived solely from the Types code; the name is set
            // afterwards on the new column.
            ColumnMetadata column = new ColumnMetadata(TypeMetadata.createTypeMetadata(type));
            column.setName((String) spec[i]);
            // Every column is marked nullable, whatever its role in the result set.
            column.setNullable(Nullable.NULLABLE);
            // Only VARCHAR columns get an explicit length; columns of other types keep what their
            // ColumnMetadata was built with.
            if (Types.VARCHAR == type)
            {
                try
                {
                    // The length is always the constant 128.
                    column.setColumnLength(STRING_LENGTH);
                }
                catch (NumericOverflowException e)
                {
                    // setColumnLength declares the checked NumericOverflowException, so the
                    // exception is wrapped in an unchecked one. This lets every create method
                    // avoid declaring a checked exception.
                    throw new IllegalStateException(e);
                }
            }
            // Columns are added in spec order, which fixes the 1-based column positions of the
            // result set.
            result.add(column);
        }
        return result;
    }
}
