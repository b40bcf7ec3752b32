package com.nortevik.client.dsi.dataengine.utilities;

/**
 * Identifies a metadata result set (one per JDBC DatabaseMetaData catalog call).
 * <p>
 * The JDBC layer passes the call's arguments to the data engine as a list of strings, in the order of the
 * JDBC method's parameters (null for a null argument):
 * <ul>
 * <li>TABLES: catalog, schemaPattern, tableNamePattern, types (comma separated, null for all types)</li>
 * <li>CATALOG_ONLY, SCHEMA_ONLY, TABLETYPE_ONLY, TYPE_INFO: no arguments</li>
 * <li>CATALOG_SCHEMA_ONLY: catalog, schemaPattern</li>
 * <li>COLUMNS, PSEUDO_COLUMNS_JDBC41: catalog, schemaPattern, tableNamePattern, columnNamePattern</li>
 * <li>PRIMARY_KEYS: catalog, schema, table</li>
 * <li>PROCEDURES, FUNCTIONS_JDBC4: catalog, schemaPattern, procedure or function name pattern</li>
 * <li>PROCEDURE_COLUMNS, FUNCTION_COLUMNS_JDBC4: catalog, schemaPattern, name pattern, columnNamePattern</li>
 * </ul>
 */
public enum MetadataSourceID
{
    TABLES,
    CATALOG_ONLY,
    SCHEMA_ONLY,
    CATALOG_SCHEMA_ONLY,
    TABLETYPE_ONLY,
    COLUMNS,
    STATISTICS,
    SUPERTABLES,
    SUPERTYPES,
    TABLE_PRIVILEGES,
    FOREIGN_KEYS,
    PRIMARY_KEYS,
    SPECIAL_COLUMNS,
    COLUMN_PRIVILEGES,
    PROCEDURES,
    PROCEDURE_COLUMNS,
    TYPE_INFO,
    ATTRIBUTES,
    UDT,
    FUNCTIONS_JDBC4,
    FUNCTION_COLUMNS_JDBC4,
    PSEUDO_COLUMNS_JDBC41
}
