/*
 * Checks DatabaseMetaData: the driver's and server's properties, and the metadata result sets in
 * JDBC's standard column layouts. open creates two schemas of tables, a view and keys, so the
 * results have known contents. labels lists a result set's column labels without moving the
 * cursor, so the same result set can then be passed to rows. rows joins the chosen columns of each
 * row with dots and closes the result set. Each test compares both lists with literal expectations
 * and checks patterns, type filters, empty results and a call after the connection has closed.
 */
package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevik.client.jdbc.jdbc42.S42DatabaseMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * DatabaseMetaData through DriverManager against the stand-in: the driver's and the server's properties, and the
 * metadata result sets (server RPCs, DSIExt sources, client info properties, empty results) in JDBC's layouts.
 */
class DatabaseMetaDataTest extends StandIn
{
    /** @return a connection to the stand-in with schemas default (items, items2, view cheap) and other (orders). */
    private Connection open() throws SQLException
    {
        // Creates schema other with orders keyed on (oid, item_id), and items, items2 and the view
        // cheap in the connection's default schema.
        Connection c = connect();
        try (Statement st = c.createStatement())
        {
            st.execute("CREATE SCHEMA other");
            st.execute("CREATE TABLE items (id INT PRIMARY KEY, name VARCHAR(40) NOT NULL, price DECIMAL(10,2),"
                + " made TIMESTAMP)");
            st.execute("CREATE TABLE items2 (k BIGINT)");
            st.execute("CREATE VIEW cheap AS SELECT id FROM items WHERE price < 10");
            st.execute("CREATE TABLE other.orders (oid BIGINT, item_id INT, qty SMALLINT, PRIMARY KEY (oid, item_id))");
        }
        return c;
    }

    /** @return the given columns of every row, joined by '.', in the order of the result set. */
    private static List<String> rows(ResultSet rs, String... columns) throws SQLException
    {
        List<String> out = new ArrayList<>();
        // The result set closes even when getString throws, so a result set passed here cannot be
        // read again.
        try (rs)
        {
            while (rs.next())
            {
                StringBuilder row = new StringBuilder();
                for (String column : columns)
                {
                    // The dot goes only between values. A null value becomes "null" through
                    // StringBuilder.append, as in "name.12.VARCHAR.40.null...".
                    row.append(row.length() == 0 ? "" : ".").append(rs.getString(column));
                }
                out.add(row.toString());
            }
        }
        return out;
    }

    /** @return the column labels of the result set. */
    private static List<String> labels(ResultSet rs) throws SQLException
    {
        ResultSetMetaData md = rs.getMetaData();
        List<String> out = new ArrayList<>();
        // JDBC numbers columns from 1.
        for (int i = 1; i <= md.getColumnCount(); i++)
        {
            out.add(md.getColumnLabel(i));
        }
        return out;
    }

    @Test
    void propertiesFromDriverAndServer() throws Exception
    {
        try (Connection c = connect())
        {
            DatabaseMetaData md = c.getMetaData();
            assertInstanceOf(S42DatabaseMetaData.class, md);
            assertEquals("DatabricksJDBC", md.getDriverName());
            // The major and minor versions, 2 and 7, match the first two fields of the version
            // string.
            assertEquals("02.07.04.1015", md.getDriverVersion());
            assertEquals(2, md.getDriverMajorVersion());
            assertEquals(7, md.getDriverMinorVersion());
            // GetInfo CLI_DBMS_NAME / CLI_DBMS_VER: the H2 database behind the stand-in.
            assertEquals("H2", md.getDatabaseProductName());
            // The product version must equal the version constant of the H2 library on the
            // classpath.
            assertEquals(org.h2.engine.Constants.FULL_VERSION, md.getDatabaseProductVersion());
            assertEquals("`", md.getIdentifierQuoteString());
            assertEquals("\\", md.getSearchStringEscape());
            // JDBC asks getSQLKeywords to list only keywords that are not SQL:2003 keywords, so
            // TBLPROPERTIES appears and SELECT does not.
            List<String> keywords = List.of(md.getSQLKeywords().split(","));
            assertTrue(keywords.contains("TBLPROPERTIES"), keywords::toString);
            assertFalse(keywords.contains("SELECT"), "SQL:2003 keywords are not listed");
            assertTrue(List.of(md.getNumericFunctions().split(",")).contains("ABS"));
            assertFalse(md.supportsStoredProcedures());
        }
    }

    @Test
    void catalogsAndSchemas() throws Exception
    {
        try (Connection c = open(); Statement st = c.createStatement();
            ResultSet cat = st.executeQuery("SELECT CURRENT_CATALOG"))
        {
            cat.next();
            // The catalog name comes from the server instead of being fixed, so the expectations
            // follow whatever it reports.
            String catalog = cat.getString(1);
            DatabaseMetaData md = c.getMetaData();
            ResultSet catalogs = md.getCatalogs();
            assertEquals(List.of("TABLE_CAT"), labels(catalogs));
            assertEquals(List.of(catalog), rows(catalogs, "TABLE_CAT"));
            ResultSet schemas = md.getSchemas();
            assertEquals(List.of("TABLE_SCHEM", "TABLE_CATALOG"), labels(schemas));
            // Schemas come sorted by name, each paired with the single catalog.
            assertEquals(List.of("default." + catalog, "information_schema." + catalog, "other." + catalog,
                "public." + catalog), rows(schemas, "TABLE_SCHEM", "TABLE_CATALOG"));
            // % matches any suffix, and _ matches exactly one character, so "o_her" finds other. A
            // null catalog does not filter.
            assertEquals(List.of("other"), rows(md.getSchemas(null, "oth%"), "TABLE_SCHEM"));
            assertEquals(List.of("other"), rows(md.getSchemas(catalog, "o_her"), "TABLE_SCHEM"));
        }
    }

    @Test
    void tablesByPatternAndType() throws Exception
    {
        try (Connection c = open())
        {
            DatabaseMetaData md = c.getMetaData();
            // "def%" matches only the default schema.
            ResultSet all = md.getTables(null, "def%", "%", null);
            assertEquals(List.of("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
                "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"), labels(all));
            // Ordered by TABLE_TYPE, TABLE_CAT, TABLE_SCHEM, TABLE_NAME.
            assertEquals(List.of("default.items.TABLE", "default.items2.TABLE", "default.cheap.VIEW"),
                rows(all, "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
            // "items_" needs exactly one character after items, so it matches items2 but not
            // items.
            assertEquals(List.of("items2"), rows(md.getTables(null, "default", "items_", null), "TABLE_NAME"));
            assertEquals(List.of("items", "items2"),
                rows(md.getTables(null, "default", "%", new String[] {"TABLE"}), "TABLE_NAME"));
            assertEquals(List.of("cheap"),
                rows(md.getTables(null, "default", "%", new String[] {"VIEW"}), "TABLE_NAME"));
            // A null schema searches every schema, and orders is found in other.
            assertEquals(List.of("other.orders"),
                rows(md.getTables(null, null, "ord%", null), "TABLE_SCHEM", "TABLE_NAME"));
            assertEquals(List.of("TABLE", "VIEW"), rows(md.getTableTypes(), "TABLE_TYPE"));
        }
    }

    @Test
    void columnsInJdbcLayout() throws Exception
    {
        try (Connection c = open())
        {
            ResultSet rs = c.getMetaData().getColumns(null, "default", "items", "%");
            // getColumns has 24 columns; only the first 11 are checked by name.
            assertEquals(24, labels(rs).size());
            assertEquals(List.of("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
                "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE"),
                labels(rs).subList(0, 11));
            // id (INT, primary key) gives type 4, size 10, digits 0, NULLABLE 0 and IS_NULLABLE
            // NO. name (VARCHAR(40)) has no digits, printed as null. price (DECIMAL(10,2)) gives
            // 10 and 2 and is nullable. made (TIMESTAMP) gives type 93, size 29 and 9 digits.
            assertEquals(List.of(
                "id.4.INT.10.0.0.1.NO",
                "name.12.VARCHAR.40.null.0.2.NO",
                "price.3.DECIMAL.10.2.1.3.YES",
                "made.93.TIMESTAMP.29.9.1.4.YES"),
                rows(rs, "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "DECIMAL_DIGITS", "NULLABLE",
                    "ORDINAL_POSITION", "IS_NULLABLE"));
            // The column's position in its table, whichever columns the pattern leaves.
            assertEquals(List.of("other.orders.qty." + Types.SMALLINT + ".3"),
                rows(c.getMetaData().getColumns(null, "oth%", "orders", "q%"), "TABLE_SCHEM", "TABLE_NAME",
                    "COLUMN_NAME", "DATA_TYPE", "ORDINAL_POSITION"));
        }
    }

    @Test
    void functionsPrimaryKeysAndTypeInfo() throws Exception
    {
        try (Connection c = open())
        {
            DatabaseMetaData md = c.getMetaData();
            ResultSet functions = md.getFunctions(null, null, "ABS%");
            assertEquals(List.of("FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE",
                "SPECIFIC_NAME"), labels(functions));
            // ABS is reported as a function that does not return a table.
            assertEquals(List.of("ABS." + DatabaseMetaData.functionNoTable),
                rows(functions, "FUNCTION_NAME", "FUNCTION_TYPE"));

            ResultSet keys = md.getPrimaryKeys(null, "other", "orders");
            assertEquals(List.of("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"),
                labels(keys));
            // Rows are sorted by COLUMN_NAME, so item_id comes first. KEY_SEQ keeps the declared
            // key order: oid 1, item_id 2.
            assertEquals(List.of("other.orders.item_id.2", "other.orders.oid.1"),
                rows(keys, "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"));

            ResultSet types = md.getTypeInfo();
            assertEquals(18, labels(types).size());
            // Only two rows are checked, by membership, not the full list of types.
            List<String> typeRows = rows(types, "TYPE_NAME", "DATA_TYPE");
            assertTrue(typeRows.contains("INTEGER." + Types.INTEGER), typeRows::toString);
            assertTrue(typeRows.contains("BIGINT." + Types.BIGINT), typeRows::toString);
        }
    }

    @Test
    void proceduresClientInfoAndCallsTheServerHasNothingFor() throws Exception
    {
        // Uses its own URL with access-token settings instead of open, so none of open's tables
        // exist here.
        try (Connection c = DriverManager.getConnection(
            url("databricks", "AuthMech=11;Auth_Flow=0;Auth_AccessToken=" + TOKEN)))
        {
            DatabaseMetaData md = c.getMetaData();
            ResultSet procedures = md.getProcedures(null, null, "%");
            assertEquals(List.of("PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME"),
                labels(procedures).subList(0, 3));
            assertFalse(procedures.next());
            ResultSet procedureColumns = md.getProcedureColumns(null, null, "%", "%");
            // The procedure results keep their JDBC layout, 20 columns for procedure columns, but
            // hold no rows.
            assertEquals(20, labels(procedureColumns).size());
            assertFalse(procedureColumns.next());

            // The OAuth pass-through connection declares its access token, masked.
            ResultSet info = md.getClientInfoProperties();
            assertEquals(List.of("NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION"), labels(info));
            // MAX_LEN is Integer.MAX_VALUE, and the token's value is shown only as ****.
            assertEquals(List.of("Auth_AccessToken.2147483647.****.OAuth access token"),
                rows(info, "NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION"));

            ResultSet imported = md.getImportedKeys(null, "default", "items");
            assertEquals(List.of("PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT",
                "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME",
                "PK_NAME", "DEFERRABILITY"), labels(imported));
            // Imported keys come back with all 14 JDBC columns and no rows.
            assertFalse(imported.next());
        }
    }

    @Test
    void patternMatchingNothingGivesEmptyResult() throws Exception
    {
        try (Connection c = open())
        {
            DatabaseMetaData md = c.getMetaData();
            // A pattern matching nothing gives an empty result, not an error; items2 has no
            // primary key, so it has no rows either.
            assertEquals(List.of(), rows(md.getSchemas(null, "nosuch%"), "TABLE_SCHEM"));
            assertEquals(List.of(), rows(md.getTables(null, "default", "nosuch%", null), "TABLE_NAME"));
            assertEquals(List.of(), rows(md.getColumns(null, "default", "items", "nosuch"), "COLUMN_NAME"));
            assertEquals(List.of(), rows(md.getPrimaryKeys(null, "default", "items2"), "COLUMN_NAME"));
        }
    }

    @Test
    void metadataCallOnClosedConnection() throws Exception
    {
        Connection c = connect();
        // The metadata object was taken before close, but its calls still fail once the connection
        // is closed.
        DatabaseMetaData md = c.getMetaData();
        c.close();
        SQLException e =
            assertThrows(SQLNonTransientConnectionException.class, () -> md.getTables(null, null, "%", null));
        assertEquals("08003", e.getSQLState());
        assertEquals("[Databricks][JDBC](10060) Connection has been closed.", e.getMessage());
    }
}
