/*
 * Checks that UseNativeQuery=0 makes the driver rewrite JDBC SQL into backquoted HiveQL, and that
 * the rewritten statements run against the test server. The private connect helper can first seed
 * a shop schema with fruit and stock tables over a connection opened with no extra settings, then
 * opens the connection under test. The rows helper flattens a prepared query's results into one
 * string so each case compares text. Each test compares nativeSQL output with the expected
 * translation, then checks the rows or update counts. Tests also cover fallback to the text as
 * written, translation errors, interval keywords, the settings that steer translation, and a
 * server restarted with an older protocol.
 */
package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TProtocolVersion;
import com.nortevik.stubs.StubServer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Issue 18: UseNativeQuery=0 translates the application's SQL into HiveQL through the SQL engine. */
class QueryTranslationTest extends StandIn
{
    /** @return a connection with the extra settings, after creating the tables the tests read if asked. */
    private Connection connect(String settings, boolean createTables) throws SQLException
    {
        // Only the first connection to a database should ask for the tables. The later calls in
        // followsTheSettings pass false until the server is replaced with a fresh database.
        if (createTables)
        {
            try (Connection c = connect(); Statement s = c.createStatement())
            {
                s.execute("CREATE SCHEMA shop");
                s.execute("CREATE TABLE shop.fruit (id INT, name VARCHAR(20), price DECIMAL(10,2), picked DATE)");
                s.execute("CREATE TABLE shop.stock (fruit_id INT, qty INT)");
                // Pear is 2.50 picked in 2026, plum 3.00 in 2025 and apple 1.00 in 2026. Stock has
                // rows for fruit 1 and 3 only, so plum has no stock, which the outer join and NOT
                // IN cases rely on.
                s.execute("INSERT INTO shop.fruit VALUES (1, 'pear', 2.50, DATE '2026-02-01'),"
                    + " (2, 'plum', 3.00, DATE '2025-02-01'), (3, 'apple', 1.00, DATE '2026-03-01')");
                s.execute("INSERT INTO shop.stock VALUES (1, 10), (3, 5)");
            }
        }
        return connect(settings);
    }

    /** @return the rows of the query, each row's columns joined by a space, the rows by a comma. */
    private static String rows(PreparedStatement statement) throws SQLException
    {
        // An empty result gives an empty string. A SQL NULL read by getString is joined as the
        // text "null", as in "plum null".
        List<String> rows = new ArrayList<String>();
        try (ResultSet rs = statement.executeQuery())
        {
            while (rs.next())
            {
                List<String> row = new ArrayList<String>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                {
                    row.add(rs.getString(i));
                }
                rows.add(String.join(" ", row));
            }
        }
        return String.join(",", rows);
    }

    /** Each query construct's translation, and the rows the stand-in returns for it (parameters set to plum). */
    @Test
    void translatesAndRunsQueries() throws Exception
    {
        // Each case holds the application SQL, the expected nativeSQL text and the expected rows.
        // Case one keeps only pear: plum was picked in 2025, and price 2.50 / 2 gives 1.25 at the
        // scale the server returns. Case two has no aliases, so each table gets one built from
        // schema and table joined by an underscore, and shop.stock.* expands to its two columns.
        // Case three keeps plum, which has no stock, and apple, since 5 > 5 is false, while pear's
        // 10 is dropped. In case four AND binds before OR, so plum passes by the highest price
        // alone, and the doubled quote becomes a backslash escape. Case five groups 2026 (pear and
        // apple, 2.50 + 1.00 = 3.50) ahead of 2025, and ORDER BY total becomes column position 3.
        String[][] cases = {
            { "SELECT {fn UCASE(name)}, price / 2 FROM shop.fruit f WHERE f.id IN (1,2) AND name LIKE 'p%'"
                + " AND picked > {d '2026-01-01'} AND f.id != 3 ORDER BY 1",
                "SELECT UPPER(`f`.`name`), `f`.`price` / 2 FROM `shop`.`fruit` `f` WHERE `f`.`id` IN (1, 2)"
                + " AND `f`.`name` LIKE 'p%' AND `f`.`picked` > DATE '2026-01-01' AND `f`.`id` <> 3 ORDER BY 1",
                "PEAR 1.2500000000000000000000" },
            { "SELECT shop.stock.*, name FROM shop.fruit JOIN shop.stock ON id = fruit_id ORDER BY qty",
                "SELECT `shop_stock`.`fruit_id`, `shop_stock`.`qty`, `shop_fruit`.`name` FROM `shop`.`fruit` `shop_fruit`"
                + " INNER JOIN `shop`.`stock` `shop_stock` ON `shop_fruit`.`id` = `shop_stock`.`fruit_id`"
                + " ORDER BY `shop_stock`.`qty`",
                "3 5 apple,1 10 pear" },
            { "SELECT f.name, s.qty FROM {oj shop.fruit f LEFT OUTER JOIN shop.stock s ON f.id = s.fruit_id}"
                + " WHERE s.qty IS NULL OR NOT (s.qty > {fn ABS(-5)})",
                "SELECT `f`.`name`, `s`.`qty` FROM `shop`.`fruit` `f` LEFT OUTER JOIN `shop`.`stock` `s`"
                + " ON `f`.`id` = `s`.`fruit_id` WHERE `s`.`qty` IS NULL OR NOT (`s`.`qty` > ABS(-5))",
                "plum null,apple 5" },
            { "SELECT DISTINCT name FROM shop.fruit WHERE price >= ALL (SELECT price FROM shop.fruit)"
                + " OR id NOT IN (SELECT fruit_id FROM shop.stock) AND name NOT LIKE 'x!%' {escape '!'}"
                + " AND 'it''s' <> ?",
                "SELECT DISTINCT `shop_fruit`.`name` FROM `shop`.`fruit` `shop_fruit` WHERE `shop_fruit`.`price` >= ALL"
                + " (SELECT `shop_fruit`.`price` FROM `shop`.`fruit` `shop_fruit`) OR `shop_fruit`.`id` NOT IN"
                + " (SELECT `shop_stock`.`fruit_id` FROM `shop`.`stock` `shop_stock`) AND `shop_fruit`.`name`"
                + " NOT LIKE 'x!%' ESCAPE '!' AND 'it\\'s' <> ?",
                "plum" },
            { "SELECT YEAR(picked) y, COUNT(*), SUM(price * (2 - 1)) total FROM shop.fruit GROUP BY YEAR(picked)"
                + " HAVING COUNT(*) > 0 ORDER BY total DESC",
                "SELECT YEAR(`shop_fruit`.`picked`) AS `y`, COUNT(*), SUM(`shop_fruit`.`price` * (2 - 1)) AS `total`"
                + " FROM `shop`.`fruit` `shop_fruit` GROUP BY YEAR(`shop_fruit`.`picked`) HAVING COUNT(*) > 0"
                + " ORDER BY 3 DESC",
                "2026 2 3.50,2025 1 3.00" },
        };
        // With the fallback disabled, a failed translation raises an error instead of sending the
        // original text. This makes every passing case prove the translated text is what ran.
        try (Connection c = connect("UseNativeQuery=0;DisableTranslatedToOriginalQueryFallback=1", true))
        {
            for (String[] query : cases)
            {
                assertEquals(query[1], c.nativeSQL(query[0]));
                try (PreparedStatement p = c.prepareStatement(query[0]))
                {
                    // Only the fourth case has a parameter. Setting it to plum makes 'it''s' <> ?
                    // true, so it does not filter the row.
                    for (int i = 1; i <= p.getParameterMetaData().getParameterCount(); i++)
                    {
                        p.setString(i, "plum");
                    }
                    // The query text is the failure message, so a mismatch names its case.
                    assertEquals(query[2], rows(p), query[0]);
                }
            }
        }
    }

    /**
     * A call of a function with a return value (a trailing DEFAULT argument is left to the function), and INSERT,
     * UPDATE and DELETE, translated and run.
     */
    @Test
    void translatesAndRunsCallsAndUpdates() throws Exception
    {
        // Updates are translated without table aliases, unlike the SELECT cases. The INSERT adds
        // (2, 7). The UPDATE only matches apple, the one fruit under price 2, turning qty 5 into
        // -(-5) * -1 + 1 = -4. The DELETE then removes that row, so each statement affects exactly
        // one row.
        String[][] updates = {
            { "INSERT INTO shop.stock (qty, fruit_id) VALUES (7, 2)",
                "INSERT INTO `shop`.`stock` (`qty`, `fruit_id`) VALUES (7, 2)" },
            { "UPDATE shop.stock SET qty = -(-qty) * -1 + 1 WHERE fruit_id IN (SELECT id FROM shop.fruit WHERE price < 2)",
                "UPDATE `shop`.`stock` SET `qty` = -(-`qty`) * -1 + 1 WHERE `fruit_id` IN"
                + " (SELECT `id` FROM `shop`.`fruit` WHERE `price` < 2)" },
            { "DELETE FROM shop.stock WHERE qty < 0", "DELETE FROM `shop`.`stock` WHERE `qty` < 0" },
        };
        try (Connection c = connect("UseNativeQuery=0;DisableTranslatedToOriginalQueryFallback=1", true);
            Statement s = c.createStatement())
        {
            // The call escape becomes a plain SELECT of the function, and a trailing DEFAULT
            // argument is dropped rather than sent.
            assertEquals("SELECT ABS(?)", c.nativeSQL("{? = call ABS(?)}"));
            assertEquals("SELECT ROUND(?)", c.nativeSQL("{call ROUND(?, DEFAULT)}"));
            try (CallableStatement call = c.prepareCall("{? = call ABS(?)}"))
            {
                call.registerOutParameter(1, Types.INTEGER);
                call.setInt(2, -5);
                // The call gives no result set; ABS(-5) = 5 arrives in the registered out
                // parameter 1.
                assertFalse(call.execute());
                assertEquals(5, call.getInt(1));
            }
            for (String[] update : updates)
            {
                assertEquals(update[1], c.nativeSQL(update[0]));
                assertEquals(1, s.executeUpdate(update[0]), update[0]);
            }
            // What remains after the three updates is pear's original row and the inserted plum
            // row; apple's row was deleted.
            assertEquals("1 10,2 7", rows(c.prepareStatement("SELECT * FROM shop.stock ORDER BY fruit_id")));
        }
    }

    /**
     * A statement the SQL engine cannot translate runs as written with the fallback on; with it off it fails with
     * the translation error, as does a query of an unknown table.
     */
    @Test
    void fallsBackOrFails() throws Exception
    {
        // The query has no FROM clause and is 13 characters long. The engine's syntax error below
        // therefore points at position 14, just past the end of the text, near an empty token.
        String notTranslated = "SELECT 40 + 2";
        // With only UseNativeQuery=0, a statement that fails translation is returned unchanged by
        // nativeSQL and runs as written.
        try (Connection c = connect("UseNativeQuery=0", true))
        {
            assertEquals(notTranslated, c.nativeSQL(notTranslated));
            assertEquals("42", rows(c.prepareStatement(notTranslated)));
        }
        try (Connection c = connect("UseNativeQuery=0;DisableTranslatedToOriginalQueryFallback=1", false))
        {
            SQLException syntax = assertThrows(SQLException.class, () -> c.prepareStatement(notTranslated));
            assertEquals("[Databricks][JDBCDriver](51515) Query translation failed: [Databricks][SQLEngine](30030)"
                + " Syntax error at position 14 near ''.", syntax.getMessage());
            SQLException table = assertThrows(SQLException.class,
                () -> c.createStatement().executeQuery("SELECT name FROM shop.nofruit"));
            assertEquals("[Databricks][JDBCDriver](51515) Query translation failed: [Databricks][SQLEngine](30040)"
                + " Table or view not found: shop.nofruit", table.getMessage());
            // The error code matches the bracketed number at the front of the message.
            assertEquals(51515, table.getErrorCode());
            // Translation errors surface from nativeSQL too, not only from preparing or executing.
            assertThrows(SQLException.class, () -> c.nativeSQL("SELECT nocolumn FROM shop.fruit"));
            // A column qualified by a catalog that is not its table's.
            assertThrows(SQLException.class, () -> c.nativeSQL("SELECT other.shop.fruit.name FROM shop.fruit"));
        }
    }

    /**
     * Issue 22: {fn CURTIME()} and TIMESTAMPADD / TIMESTAMPDIFF with a JDBC interval keyword, translated and run; an
     * unknown interval keyword fails with the fallback off and is sent as written with it on.
     */
    @Test
    void translatesTimeDateEscapes() throws Exception
    {
        // The third column is a regular expression, since CURTIME depends on the clock. Adding one
        // day to 2026-01-01 10:00 gives the second row. From 10:00 to 13:30 the next day is 27.5
        // hours, reported as 27 whole hours. Lower-case function names and keywords are accepted
        // and come out upper-case.
        String[][] cases = {
            { "SELECT {fn CURTIME()} FROM pt", "SELECT DATE_FORMAT(CURRENT_TIMESTAMP(), 'HH:mm:ss') FROM `pt`",
                "\\d\\d:\\d\\d:\\d\\d" },
            { "SELECT {fn TIMESTAMPADD(SQL_TSI_DAY, 1, ts1)} FROM pt", "SELECT TIMESTAMPADD(DAY, 1, `ts1`) FROM `pt`",
                "2026-01-02 10:00:00.0" },
            { "SELECT {fn timestampdiff(sql_tsi_hour, ts1, ts2)} FROM pt",
                "SELECT TIMESTAMPDIFF(HOUR, `ts1`, `ts2`) FROM `pt`", "27" },
        };
        // SQL_TSI_FORTNIGHT is not one of the JDBC interval keywords, so translation cannot map
        // it.
        String unknown = "SELECT {fn TIMESTAMPADD(SQL_TSI_FORTNIGHT, 1, ts1)} FROM pt";
        // The table is made in the default schema with a connection that has no extra settings,
        // outside the translating connection.
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.execute("CREATE TABLE pt (ts1 TIMESTAMP, ts2 TIMESTAMP)");
            s.execute("INSERT INTO pt VALUES (TIMESTAMP '2026-01-01 10:00:00', TIMESTAMP '2026-01-02 13:30:00')");
        }
        try (Connection c = connect("UseNativeQuery=0;DisableTranslatedToOriginalQueryFallback=1"))
        {
            for (String[] query : cases)
            {
                assertEquals(query[1], c.nativeSQL(query[0]));
                String row = rows(c.prepareStatement(query[0]));
                assertTrue(row.matches(query[2]), row);
            }
            // With the fallback disabled, the unknown keyword fails in nativeSQL with the
            // translation error code.
            assertEquals(51515, assertThrows(SQLException.class, () -> c.nativeSQL(unknown)).getErrorCode());
        }
        try (Connection c = connect("UseNativeQuery=0"))
        {
            // With the fallback left on, the same text comes back as written.
            assertEquals(unknown, c.nativeSQL(unknown));
        }
    }

    /**
     * StripCatalogName, RenameJoinColumn and UseNativeQuery as the connection sets them: UseNativeQuery=2 (the
     * default) translates only for a server below SPARK_CLI_SERVICE_PROTOCOL_V3.
     */
    @Test
    void followsTheSettings() throws Exception
    {
        // The first statement uses a catalog-qualified name; the second is a comma join with
        // unqualified columns.
        String catalog = "SELECT name FROM Spark.shop.fruit";
        String join = "SELECT name, qty FROM shop.fruit, shop.stock";
        try (Connection c = connect("UseNativeQuery=0;RenameJoinColumn=1", true))
        {
            // StripCatalogName is not set here, and the catalog is dropped from the translation.
            assertEquals("SELECT `name` FROM `shop`.`fruit`", c.nativeSQL(catalog));
            // The comma join becomes a CROSS JOIN, and RenameJoinColumn=1 gives each column an AS
            // with its original name.
            assertEquals("SELECT `shop_fruit`.`name` AS `name`, `shop_stock`.`qty` AS `qty` FROM `shop`.`fruit`"
                + " `shop_fruit` CROSS JOIN `shop`.`stock` `shop_stock`", c.nativeSQL(join));
        }
        try (Connection c = connect("UseNativeQuery=0;StripCatalogName=0", false))
        {
            assertEquals("SELECT `name` FROM `Spark`.`shop`.`fruit`", c.nativeSQL(catalog));
        }
        try (Connection c = connect("", false))
        {
            // With default settings and this server's protocol, the text is not translated.
            assertEquals(join, c.nativeSQL(join));
        }
        m_server.stop();
        // The new server gets a database name made unique by nanoTime, so the connection below
        // seeds the tables again; it speaks protocol V2.
        m_server = new StubServer(TOKEN, null, null).database("db" + System.nanoTime())
            .protocol(TProtocolVersion.SPARK_CLI_SERVICE_PROTOCOL_V2);
        m_server.start(0, "/cliservice");
        try (Connection c = connect("", true))
        {
            // Below V3 the default setting translates, and without RenameJoinColumn the columns
            // carry no AS. Only the start of the text is checked.
            assertTrue(c.nativeSQL(join).startsWith("SELECT `shop_fruit`.`name`, `shop_stock`.`qty` FROM"));
        }
    }
}
