/*
 * Translates between Hive type names, Thrift TTypeId values, java.sql.Types codes and Livy type
 * names, and builds column metadata from a SQL type code plus the server's declared type text.
 * Four static lookup maps are filled once by the static block when the class is first used, and
 * the mapping methods read them afterwards; addHiveType can change the TTypeId map at run time.
 * createColumn starts from the Hive name mapped from the SQL type name. The declared type text and
 * the server capabilities in settings can then override that name and set length, precision and
 * scale. Lookups that find nothing fall back to VARCHAR, return null, return the upper-cased input
 * or throw, depending on the method.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.dataengine.utilities.Nullable;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonColumnMetadata;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TTypeId;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.EnumMap;
import java.util.HashMap;

/**
 * All members are static, so the class is used only through its static methods.
 */
public class DataTypeUtilities {

    /**
     * SQL name to Hive name map
     */
    private static HashMap<String, String> s_sqlNameToHiveName;

    /**
     * Hive type to SQLType map
     */
    private static EnumMap<TTypeId, Short> s_hiveTypeToSqlType;

    /**
     * Hive name to SQLType map
     */
    private static HashMap<String, Short> s_HiveNameToSqltype;

    /**
     * Maps upper-case Livy type names to Hive names and is read only by
     * mapLivyTypeNameToHiveTypeName.
     */
    private static HashMap<String, String> s_livyNameToHiveName;

    /**
     * Static initializer for the maps. Initialize all the maps when the class is accessed for the first time
     */
    static {
        // Each call creates a new map and fills it, so all four maps exist before any static
        // method runs. None of these methods reads another map, so their order among themselves
        // does not matter.
        initializeSqlNameToHiveNameMap();
        initializeHiveTypeToSqlTypeMap();
        initializeHiveNameToSqlTypeMap();
        initializeLivyNameToHiveNameMap();
    }

    /**
     * This field is non-final and declared after the static block, so it is assigned only once
     * that block has finished. The initializer methods therefore must not read it, while
     * mapSqlTypeNameToHiveTypeName can.
     */
    private static String SQL_TYPE_PREFIX = "SQL_";

    /**
     * Case-insensitive prefix test on the declared type text. For example, "array<int>"
     * upper-cases to "ARRAY<INT>" and matches. createColumn uses this test to keep complex type
     * text as the column's own name.
     */
    private static boolean isDataTypeNested(String hiveTypeName) {
        return (hiveTypeName.toUpperCase().startsWith("ARRAY") || hiveTypeName.toUpperCase().startsWith("STRUCT")
                || hiveTypeName.toUpperCase().startsWith("MAP") || hiveTypeName.toUpperCase().startsWith("UNIONTYPE")
                || hiveTypeName.toUpperCase().startsWith("UNION"));
    }

    /*
     * Adds or replaces the SQL type mapped to the given Hive TTypeId.
     */
    public static void addHiveType(TTypeId hiveTypeValue, short sqlTypeValue) {
        // Writes into the shared static map, so every later mapHiveTypeToSqlType call in the
        // process sees the new pair, and it can replace a built-in pair such as STRING_TYPE to
        // VARCHAR.
        s_hiveTypeToSqlType.put(hiveTypeValue, sqlTypeValue);
    }

    /**
     * Builds metadata for one column. dataType picks the switch branch, and typeName is the
     * server's declared type text used to refine the name and sizes. fetchMode 1 lets a declared
     * VARCHAR length be kept even without server support, and nullable is converted through
     * Nullable.getEnumByValue. An IllegalArgumentException, including a NumberFormatException from
     * parsing, is rethrown as ErrorException.
     */
    public static HiveCommonColumnMetadata createColumn(String catalogName, String schemaName, String tableName, String columnName, String remarks,
            short dataType, String typeName, int fetchMode, int nullable, HiveJDBCSettings settings) throws ErrorException {
            TypeMetadata typeMetadata = TypeMetadata.createTypeMetadata(dataType);
            HiveCommonColumnMetadata column = new HiveCommonColumnMetadata(typeMetadata);

            // Default Hive name taken from the SQL type name of the new metadata. Switch branches
            // below may replace it, and the final value is written only after the switch.
            String hiveName = DataTypeUtilities.mapSqlTypeNameToHiveTypeName(typeMetadata.getTypeName());

            try {
                switch(dataType) {
                    case java.sql.Types.BINARY:
                        // BINARY gets its fixed length from settings, whatever the declared type
                        // says.
                        typeMetadata.setLength(settings.m_binaryColumnSize);
                        break;
                    case java.sql.Types.TINYINT:
                    case java.sql.Types.BIGINT:
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.SMALLINT:
                    case java.sql.Types.REAL:
                    case java.sql.Types.DOUBLE:
                        // Numeric types are marked signed and take their length from
                        // TypeUtilities.getColumnSize for that type.
                        typeMetadata.setSigned(true);
                        typeMetadata.setLength((int) TypeUtilities.getColumnSize(typeMetadata));
                        break;
                    case java.sql.Types.DECIMAL:
                        // The scale from settings is only a default; it is overwritten below when
                        // the declared type carries its own precision and scale.
                        typeMetadata.setScale(settings.m_decimalColumnScale);
                        if (typeName.contains("DECIMAL") && typeName.contains("(")
                                &&settings.m_platformVersionUtils.supportsDecimalPrecisionAndScale(settings.m_serverVersion)) {
                            // For "DECIMAL(10,2)" the name becomes "DECIMAL", the text between '('
                            // and ',' gives length and precision 10, and the text between ',' and
                            // ')' gives scale 2. Each part is trimmed, so "DECIMAL( 10 , 2 )"
                            // gives the same result.
                            hiveName = typeName.substring(0, typeName.indexOf('('))
                                    .trim();
                            typeMetadata.setLength(Integer.parseInt(typeName
                                    .substring(typeName.indexOf('(') + 1, typeName.indexOf(','))
                                    .trim()));
                            short precision = Short.parseShort(typeName
                                    .substring(typeName.indexOf('(') + 1, typeName.indexOf(','))
                                    .trim());
                            short scale = Short.parseShort(typeName
                                    .substring(typeName.indexOf(',') + 1, typeName.indexOf(')'))
                                    .trim());
                            typeMetadata.setPrecision(precision);
                            typeMetadata.setScale(scale);
                        } else {
                            // Without a declared precision to parse, the length comes from
                            // getColumnSize, which sees the settings scale set above.
                            typeMetadata.setLength((int) TypeUtilities.getColumnSize(typeMetadata));
                        }
                        break;
                    case java.sql.Types.VARCHAR:
                        // Complex types are reported as VARCHAR but keep their full type text,
                        // such as "map<string,int>", as their name. Their length is the string
                        // column size from settings.
                        if ((settings.m_platformVersionUtils.supportsNestedDataTypes(settings.m_serverVersion)
                                || settings.m_platformVersionUtils.supportsUnionDataTypes(settings.m_serverVersion))
                                && isDataTypeNested(typeName)) {
                            hiveName = typeName;
                            typeMetadata.setLength(settings.m_stringColumnSize);
                        } else if (typeName.toUpperCase().trim().equals("VARIANT")) {
                            // VARIANT matches case-insensitively and ignoring surrounding spaces,
                            // and it likewise keeps its own name with the string column size.
                            hiveName = typeName;
                            typeMetadata.setLength(settings.m_stringColumnSize);
                        } else if (typeName.contains("VARCHAR") && typeName.contains("(") &&
                                (settings.m_platformVersionUtils.supportsVarcharLength(settings.m_serverVersion)
                                || fetchMode == 1)) {
                                // Keep the declared VARCHAR length.
                                hiveName = typeName.substring(0, typeName.indexOf('(')).trim();
                                // For example, "VARCHAR(255)" gives length 255. The text between
                                // the parentheses is not trimmed, so " 255" raises
                                // NumberFormatException, which is rethrown as ErrorException.
                                typeMetadata.setLength(Integer.parseInt(typeName.substring(typeName.indexOf('(') + 1, typeName.indexOf(')'))));
                            } else {
                                // Otherwise the default name from the SQL type name stays, and the
                                // length comes from settings.
                                typeMetadata.setLength(settings.m_stringColumnSize);
                        }
                        break;
                    case java.sql.Types.CHAR:
                        if (typeName.contains("CHAR") && typeName.contains("(") &&
                            settings.m_platformVersionUtils.supportsCharLength(settings.m_serverVersion)) {
                            // For example, "CHAR(10)" gives name "CHAR" and length 10 when the
                            // server supports CHAR lengths.
                            hiveName = typeName.substring(0, typeName.indexOf('(')).trim();
                            typeMetadata.setLength(Integer.parseInt(typeName.substring(typeName.indexOf('(') + 1, typeName.indexOf(')'))));
                        } else {
                            // Without a usable declared length, CHAR is reported under the name
                            // "STRING" with the string column size.
                            hiveName = "STRING";
                            typeMetadata.setLength(settings.m_stringColumnSize);
                        }
                        break;
                    case java.sql.Types.BOOLEAN:
                    case java.sql.Types.DATE:
                        typeMetadata.setLength((int)TypeUtilities.getColumnSize(typeMetadata));
                        break;
                    case java.sql.Types.TIMESTAMP:
                        // Precision and scale are set to 9 before the length is derived, so
                        // getColumnSize sees them.
                        typeMetadata.setPrecision((short)9);
                        typeMetadata.setScale((short)9);
                        typeMetadata.setLength((int)TypeUtilities.getColumnSize(typeMetadata));
                        // Only the exact, case-sensitive text "TIMESTAMP_NTZ" overrides the
                        // default name. The null check guards this comparison.
                        if (typeName != null && typeName.equals("TIMESTAMP_NTZ")) {
                            hiveName = "TIMESTAMP_NTZ";
                        }
                        break;
                    case java.sql.Types.NULL:
                        // NULL columns keep the server's type text and a length of 1 only when
                        // void is supported; otherwise nothing changes. SQL type codes with no
                        // case here pass through the switch unchanged.
                        if (settings.m_platformVersionUtils.supportsTypeVoid(settings)) {
                            hiveName = typeName;
                            typeMetadata.setLength(1);
                        }

                }
            }
            catch(IllegalArgumentException e) {
                ErrorException error = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.HIVE_METADATA_INITIALIZATION_ERR.name(), e.getMessage());
                // Attaching the cause keeps the parse error's stack trace for the caller.
                error.initCause(e);
                throw error;
            }

            // Written after the switch so that any branch's override of the name takes effect.
            typeMetadata.setTypeName(hiveName);

            column.setCatalogName(catalogName);
            column.setSchemaName(schemaName);
            column.setTableName(tableName);
            column.setName(columnName);
            // The label is set to the column name itself.
            column.setLabel(columnName);
            column.setNullable(Nullable.getEnumByValue(nullable));
            column.setComment(remarks);


            return column;
    }

    /**
     * Mapping from Hive type to SQL type.
     *
     * @param hiveType Hive type to be mapped to SQL type
     * @return SQL type value for the Hive type
     */

    public static short mapHiveTypeToSqlType(TTypeId hiveType) {

        // A TTypeId with no entry yields VARCHAR, the same code that STRING_TYPE and
        // USER_DEFINED_TYPE map to explicitly.
        Short value = s_hiveTypeToSqlType.get(hiveType);

        if(null != value){
            return value.shortValue();
        }
        return java.sql.Types.VARCHAR;
    }

    /**
     * Mapping from SQL type name to Hive type name.
     *
     * @param sqlTypeName to be mapped to Hive type name
     * @return Hive type name
     */

    public static String mapSqlTypeNameToHiveTypeName(String sqlTypeName) {
        // The name is trimmed and prefixed before lookup, so " INTEGER " becomes "SQL_INTEGER" and
        // yields "INT". The lookup is case-sensitive, and a name with no entry yields null.
        return s_sqlNameToHiveName.get(SQL_TYPE_PREFIX + sqlTypeName.trim());
    }

    /**
     * Mapping from Hive type Name to SQL type value.
     *
     * @param hiveTypeName to be mapped to SQL type value
     * @param fetchMode table metadata fetch mode
     * @return SQL type value for the Hive type
     */

    public static short mapHiveTypeNameToSqltype(String hiveTypeName, int fetchMode, HiveJDBCSettings settings) throws ErrorException {

        // Checks run in a fixed order and the first match wins: nested prefix, DECIMAL, VARCHAR,
        // CHAR, exact name, then fallback. VARCHAR is tested before CHAR because "VARCHAR" also
        // contains "CHAR".
        if (settings.m_platformVersionUtils.supportsNestedDataTypes(settings.m_serverVersion)) {

            String dataTypeName = null;
            // For example, "array<int>" gives "array", which is upper-cased to "ARRAY" and mapped
            // to VARCHAR. A name without '<' skips this step.
            int i = hiveTypeName.indexOf("<");
            if (-1 != i) {
                dataTypeName = hiveTypeName.substring(0, i);
            }
            if (dataTypeName != null) {
                return s_HiveNameToSqltype.get(dataTypeName.toUpperCase()).shortValue();
            }
        }

        // This is a case-sensitive substring test, so "DECIMAL(10,2)" matches as well as plain
        // "DECIMAL".
        if (settings.m_platformVersionUtils.supportsTypeDecimal(settings.m_serverVersion) && hiveTypeName.contains("DECIMAL")) {
            return s_HiveNameToSqltype.get("DECIMAL").shortValue();
        }

        // fetchMode 1 accepts VARCHAR even when the server flag is off, which matches the rule in
        // createColumn.
        if ((settings.m_platformVersionUtils.supportsTypeVarchar(settings)
            || fetchMode == 1)
                && hiveTypeName.contains("VARCHAR")) {
            return s_HiveNameToSqltype.get("VARCHAR").shortValue();
        }

        if(settings.m_platformVersionUtils.supportsTypeChar(settings) && hiveTypeName.contains("CHAR")){
            return s_HiveNameToSqltype.get("CHAR").shortValue();
        }

        // Exact lookup after trimming, so "BIGINT " yields BIGINT. The keys are upper case, so a
        // lower-case name is not found here.
        if (null != s_HiveNameToSqltype.get(hiveTypeName.trim())) {
            return s_HiveNameToSqltype.get(hiveTypeName.trim()).shortValue();
        }

        // Unmatched names become VARCHAR when the platform allows it. Otherwise an ErrorException
        // is built, its message is loaded from the driver's message source and locale, and it is
        // thrown.
        if (settings.m_platformVersionUtils.shouldMapUnknownTypeToVarchar(settings)) {
            return java.sql.Types.VARCHAR;
        } else {
            ErrorException error = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.HIVE_METADATA_INITIALIZATION_ERR.name(), "Unable to map Hive name to SQL type: " + hiveTypeName);
            error.loadMessage(DSIDriverSingleton.getInstance().getMessageSource(), DSIDriverSingleton.getInstance().getLocale());
            throw error;
        }
    }

    public static String mapLivyTypeNameToHiveTypeName(String livyTypeName, HiveJDBCSettings settings) throws ErrorException {
        // Upper-casing first makes the lookup case-insensitive, so "long" becomes "LONG" and
        // yields "BIGINT". A name with no alias, such as "string", comes back upper-cased as
        // "STRING".
        livyTypeName = livyTypeName.toUpperCase();

        if (s_livyNameToHiveName.containsKey(livyTypeName)) {
            return s_livyNameToHiveName.get(livyTypeName);
        } else {
            return livyTypeName;
        }
    }


    /******************************* Static methods for initialization ******************************/

    private static void initializeHiveTypeToSqlTypeMap() {
        // EnumMap keyed by TTypeId. FLOAT_TYPE maps to REAL, and both STRING_TYPE and
        // USER_DEFINED_TYPE map to VARCHAR.
        s_hiveTypeToSqlType = new EnumMap<TTypeId, Short>(TTypeId.class);
        s_hiveTypeToSqlType.put(TTypeId.BOOLEAN_TYPE, (short) java.sql.Types.BOOLEAN);
        s_hiveTypeToSqlType.put(TTypeId.TINYINT_TYPE, (short) java.sql.Types.TINYINT);
        s_hiveTypeToSqlType.put(TTypeId.SMALLINT_TYPE, (short) java.sql.Types.SMALLINT);
        s_hiveTypeToSqlType.put(TTypeId.INT_TYPE, (short) java.sql.Types.INTEGER);
        s_hiveTypeToSqlType.put(TTypeId.BIGINT_TYPE, (short) java.sql.Types.BIGINT);
        s_hiveTypeToSqlType.put(TTypeId.BINARY_TYPE, (short) java.sql.Types.BINARY);
        s_hiveTypeToSqlType.put(TTypeId.DOUBLE_TYPE, (short) java.sql.Types.DOUBLE);
        s_hiveTypeToSqlType.put(TTypeId.FLOAT_TYPE, (short) java.sql.Types.REAL);
        s_hiveTypeToSqlType.put(TTypeId.TIMESTAMP_TYPE, (short) java.sql.Types.TIMESTAMP);
        s_hiveTypeToSqlType.put(TTypeId.STRING_TYPE, (short) java.sql.Types.VARCHAR);
        s_hiveTypeToSqlType.put(TTypeId.DECIMAL_TYPE, (short) java.sql.Types.DECIMAL);
        s_hiveTypeToSqlType.put(TTypeId.USER_DEFINED_TYPE, (short) java.sql.Types.VARCHAR);
    }

    private static void initializeSqlNameToHiveNameMap() {
        // The keys carry the "SQL_" prefix that mapSqlTypeNameToHiveTypeName adds. FLOAT and REAL
        // both map to "FLOAT", and VARCHAR maps to "STRING".
        s_sqlNameToHiveName = new HashMap<String, String>();

        s_sqlNameToHiveName.put("SQL_BOOLEAN", "BOOLEAN");
        s_sqlNameToHiveName.put("SQL_BINARY", "BINARY");
        s_sqlNameToHiveName.put("SQL_VARBINARY", "VARBINARY");
        s_sqlNameToHiveName.put("SQL_TINYINT", "TINYINT");
        s_sqlNameToHiveName.put("SQL_SMALLINT", "SMALLINT");
        s_sqlNameToHiveName.put("SQL_INTEGER", "INT");
        s_sqlNameToHiveName.put("SQL_BIGINT", "BIGINT");
        s_sqlNameToHiveName.put("SQL_DOUBLE", "DOUBLE");
        s_sqlNameToHiveName.put("SQL_FLOAT", "FLOAT");
        s_sqlNameToHiveName.put("SQL_REAL", "FLOAT");
        s_sqlNameToHiveName.put("SQL_TYPE_TIMESTAMP", "TIMESTAMP");
        s_sqlNameToHiveName.put("SQL_VARCHAR", "STRING");
        s_sqlNameToHiveName.put("SQL_DECIMAL", "DECIMAL");
        s_sqlNameToHiveName.put("SQL_TYPE_DATE", "DATE");
        s_sqlNameToHiveName.put("SQL_CHAR", "CHAR");
        s_sqlNameToHiveName.put("SQL_NULL", "NULL");
    }

    private static void initializeHiveNameToSqlTypeMap(){
        // The keys are upper case. MAP, ARRAY, STRUCT, UNIONTYPE and VARIANT map to VARCHAR, VOID
        // maps to NULL, and TIMESTAMP_NTZ maps to TIMESTAMP.
        s_HiveNameToSqltype = new HashMap<String, Short>();

        s_HiveNameToSqltype.put("BOOLEAN", (short) java.sql.Types.BOOLEAN);
        s_HiveNameToSqltype.put("BINARY", (short) java.sql.Types.BINARY);
        s_HiveNameToSqltype.put("TINYINT", (short) java.sql.Types.TINYINT);
        s_HiveNameToSqltype.put("SMALLINT", (short) java.sql.Types.SMALLINT);
        s_HiveNameToSqltype.put("INT", (short) java.sql.Types.INTEGER);
        s_HiveNameToSqltype.put("BIGINT", (short) java.sql.Types.BIGINT);
        s_HiveNameToSqltype.put("DOUBLE", (short) java.sql.Types.DOUBLE);
        s_HiveNameToSqltype.put("FLOAT", (short) java.sql.Types.REAL);
        s_HiveNameToSqltype.put("TIMESTAMP", (short) java.sql.Types.TIMESTAMP);
        s_HiveNameToSqltype.put("STRING", (short) java.sql.Types.VARCHAR);
        s_HiveNameToSqltype.put("DECIMAL", (short) java.sql.Types.DECIMAL);
        s_HiveNameToSqltype.put("DATE", (short) java.sql.Types.DATE);
        s_HiveNameToSqltype.put("CHAR", (short) java.sql.Types.CHAR);
        s_HiveNameToSqltype.put("VARCHAR", (short) java.sql.Types.VARCHAR);
        s_HiveNameToSqltype.put("MAP", (short) java.sql.Types.VARCHAR);
        s_HiveNameToSqltype.put("ARRAY", (short) java.sql.Types.VARCHAR);
        s_HiveNameToSqltype.put("STRUCT", (short) java.sql.Types.VARCHAR);
        s_HiveNameToSqltype.put("UNIONTYPE", (short) java.sql.Types.VARCHAR);
        s_HiveNameToSqltype.put("VOID", (short) java.sql.Types.NULL);
        s_HiveNameToSqltype.put("VARIANT", (short) java.sql.Types.VARCHAR);
        s_HiveNameToSqltype.put("TIMESTAMP_NTZ", (short) java.sql.Types.TIMESTAMP);
    }

    private static void initializeLivyNameToHiveNameMap() {
        // Only these four aliases are translated; other Livy names pass through unchanged apart
        // from their case.
        s_livyNameToHiveName = new HashMap<String, String>();

        s_livyNameToHiveName.put("INTEGER", "INT");
        s_livyNameToHiveName.put("LONG", "BIGINT");
        s_livyNameToHiveName.put("SHORT", "SMALLINT");
        s_livyNameToHiveName.put("BYTE", "TINYINT");
    }

}
