package com.nortevik.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/** Issue 5: prepared and callable statements through DriverManager against the stand-in server's H2 database. */
class PreparedStatementTest extends StandIn
{
    private static final String TABLE = "CREATE TABLE p (i INT, b BIGINT, s VARCHAR(20), m DECIMAL(10,2), d DOUBLE,"
        + " f BOOLEAN, dt DATE, ts TIMESTAMP, bin VARBINARY(8))";

    @Test
    void bindsParameters() throws Exception
    {
        try (Connection c = connect())
        {
            c.createStatement().executeUpdate(TABLE);
            PreparedStatement insert = c.prepareStatement("INSERT INTO p VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            assertNull(insert.getMetaData());
            ParameterMetaData pmd = insert.getParameterMetaData();
            assertEquals(9, pmd.getParameterCount());
            assertEquals(Types.VARCHAR, pmd.getParameterType(4));
            assertEquals(ParameterMetaData.parameterModeIn, pmd.getParameterMode(4));
            assertEquals(ParameterMetaData.parameterNullable, pmd.isNullable(4));
            insert.setInt(1, 1);
            insert.setLong(2, 9000000000L);
            insert.setString(3, "it's");
            insert.setBigDecimal(4, new BigDecimal("12.34"));
            insert.setDouble(5, 0.5);
            insert.setBoolean(6, true);
            insert.setDate(7, Date.valueOf("2024-02-29"));
            insert.setTimestamp(8, Timestamp.valueOf("2024-02-29 01:02:03.25"));
            insert.setBytes(9, new byte[] {0x41, 0x42});
            assertEquals(1, insert.executeUpdate());
            insert.setInt(1, 2);
            insert.setObject(2, 7, JDBCType.BIGINT);
            insert.setObject(3, "x", Types.VARCHAR);
            insert.setNull(4, Types.DECIMAL);
            insert.setObject(5, null, JDBCType.DOUBLE);
            insert.setNull(6, Types.BOOLEAN);
            insert.setNull(7, Types.DATE);
            insert.setNull(8, Types.TIMESTAMP);
            insert.setNull(9, Types.BINARY);
            assertEquals(1, insert.executeUpdate());

            PreparedStatement select =
                c.prepareStatement("SELECT i, s, m, d, f, dt, ts, bin FROM p WHERE s = ? OR b > ? ORDER BY i");
            ResultSetMetaData md = select.getMetaData();
            assertEquals(8, md.getColumnCount());
            assertEquals("s", md.getColumnName(2));
            assertEquals(Types.DECIMAL, md.getColumnType(3));
            select.setString(1, "it's");
            select.setLong(2, 8);
            try (ResultSet rs = select.executeQuery())
            {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
                assertEquals("it's", rs.getString(2));
                assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(3));
                assertEquals(0.5, rs.getDouble(4));
                assertTrue(rs.getBoolean(5));
                assertEquals(Date.valueOf("2024-02-29"), rs.getDate(6));
                assertEquals(Timestamp.valueOf("2024-02-29 01:02:03.25"), rs.getTimestamp(7));
                assertArrayEquals(new byte[] {0x41, 0x42}, rs.getBytes(8));
                assertFalse(rs.next());
            }
            select.setString(1, "x");
            try (ResultSet rs = select.executeQuery())
            {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
                assertTrue(rs.next());
                assertEquals(2, rs.getInt(1));
                for (int i = 3; i <= 8; i++)
                {
                    assertNull(rs.getObject(i));
                }
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void batches() throws Exception
    {
        try (Connection c = connect(); Statement s = c.createStatement())
        {
            s.executeUpdate("CREATE TABLE k (id INT PRIMARY KEY, v VARCHAR(5))");
            s.addBatch("INSERT INTO k VALUES (1, 'a')");
            s.addBatch("INSERT INTO k VALUES (2, 'b'), (3, 'c')");
            s.addBatch("UPDATE k SET v = 'z'");
            assertArrayEquals(new int[] {1, 2, 3}, s.executeBatch());
            s.addBatch("DELETE FROM k WHERE id = 3");
            s.addBatch("INSERT INTO k VALUES (4, 'd')");
            s.addBatch("INSERT INTO k VALUES (1, 'dup')");
            s.addBatch("INSERT INTO k VALUES (11, 'e')");
            BatchUpdateException large = assertThrows(BatchUpdateException.class, s::executeLargeBatch);
            assertEquals("23505", large.getSQLState());
            assertArrayEquals(new long[] {1, 1}, large.getLargeUpdateCounts());

            PreparedStatement p = c.prepareStatement("INSERT INTO k VALUES (?, ?)");
            for (int id : new int[] {5, 6, 1, 7})
            {
                p.setInt(1, id);
                p.setString(2, "v" + id);
                p.addBatch();
            }
            BatchUpdateException e = assertThrows(BatchUpdateException.class, p::executeBatch);
            assertEquals("23505", e.getSQLState());
            assertTrue(e.getMessage().contains("INSERT INTO k VALUES (1, 'v1')"), e.getMessage());
            assertArrayEquals(new int[] {1, 1}, e.getUpdateCounts());
            for (int id : new int[] {8, 9})
            {
                p.setInt(1, id);
                p.setString(2, "v" + id);
                p.addBatch();
            }
            assertArrayEquals(new long[] {1, 1}, p.executeLargeBatch());
            p.setInt(1, 10);
            assertEquals(1L, p.executeLargeUpdate());
            try (ResultSet rs = s.executeQuery("SELECT LISTAGG(id || v, ',') WITHIN GROUP (ORDER BY id) FROM k"))
            {
                assertTrue(rs.next());
                assertEquals("1z,2z,4d,5v5,6v6,8v8,9v9,10v9", rs.getString(1));
            }
        }
    }

    /** Spark has no procedures with output parameters: a call of a function returns its value as a result set. */
    @Test
    void callsAFunction() throws Exception
    {
        try (Connection c = connect(); CallableStatement call = c.prepareCall("{call ABS(?)}"))
        {
            call.setInt(1, -5);
            assertTrue(call.execute());
            try (ResultSet rs = call.getResultSet())
            {
                assertTrue(rs.next());
                assertEquals(5, rs.getInt(1));
            }
            SQLException notOut = assertThrows(SQLException.class, () -> call.getInt(1));
            assertEquals("07001 [Databricks][JDBC](10740) Output parameter 1 is not registered.",
                notOut.getSQLState() + " " + notOut.getMessage());
        }
    }

    /** A call returns its output parameters' values as one row; they take its columns in their order. */
    @Test
    void readsOutputParameters() throws Exception
    {
        try (Connection c = connect();
            CallableStatement call = c.prepareCall("SELECT ABS(?), COALESCE(?, ARRAY[1, 2]), ?"))
        {
            call.setInt(1, -5);
            call.registerOutParameter(1, JDBCType.INTEGER);
            call.registerOutParameter(2, JDBCType.ARRAY);
            call.setString(3, "in");
            assertFalse(call.execute());
            assertEquals(5, call.getObject(1));
            assertArrayEquals(new Object[] {"1", "2"}, (Object[]) call.getArray(2).getArray());
            SQLException notOut = assertThrows(SQLException.class, () -> call.getString(3));
            assertEquals("07001", notOut.getSQLState());
        }
    }

    /** Updated values are kept for the current row until the cursor moves; the server's rows cannot change. */
    @Test
    void updatableResultSet() throws Exception
    {
        try (Connection c = connect())
        {
            Statement s = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            try (ResultSet rs = s.executeQuery("SELECT \"X\" AS n, 'a' AS word FROM SYSTEM_RANGE(1, 2)"))
            {
                assertEquals("S42UpdatableForwardResultSet", rs.getClass().getSimpleName());
                assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
                assertTrue(rs.next());
                rs.updateInt(1, 5);
                rs.updateString("word", "b");
                assertEquals(5, rs.getInt(1));
                assertEquals("b", rs.getString(2));
                rs.cancelRowUpdates();
                assertEquals(1, rs.getInt(1));
                rs.updateNull(2);
                assertNull(rs.getString(2));
                SQLException update = assertThrows(SQLException.class, rs::updateRow);
                assertEquals("HY000 [Databricks][JDBC](10900) Updating rows is not supported by this result set.",
                    update.getSQLState() + " " + update.getMessage());
                assertTrue(rs.next());
                assertEquals(2, rs.getInt(1));
                assertEquals("a", rs.getString(2));
            }
            PreparedStatement p =
                c.prepareStatement("SELECT 1", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            assertEquals(ResultSet.CONCUR_UPDATABLE, p.executeQuery().getConcurrency());
        }
    }

    @Test
    void errorPaths() throws Exception
    {
        try (Connection c = connect())
        {
            PreparedStatement p = c.prepareStatement("SELECT ? + 1, ?");
            p.setInt(1, 1);
            SQLException notSet = assertThrows(SQLException.class, p::executeQuery);
            assertEquals("07001 [Databricks][JDBC](10480) Invalid number of parameters: 2 expected.",
                notSet.getSQLState() + " " + notSet.getMessage());
            SQLException range = assertThrows(SQLException.class, () -> p.setInt(3, 1));
            assertEquals("HY093 [Databricks][JDBC](10500) Parameter index out of range: 3.",
                range.getSQLState() + " " + range.getMessage());
            SQLException convert = assertThrows(SQLDataException.class, () -> p.setObject(1, "abc", Types.INTEGER));
            assertEquals("07006 [Databricks][JDBC](10840) The object for parameter 1 does not match type"
                + " java.lang.Integer.", convert.getSQLState() + " " + convert.getMessage());
        }
    }

    @Test
    void arrays() throws Exception
    {
        try (Connection c = connect())
        {
            java.sql.Array array = c.createArrayOf("INTEGER", new Object[] { 1, null, 3 });
            assertEquals(Types.INTEGER, array.getBaseType());
            assertArrayEquals(new Object[] { 1, null, 3 }, (Object[]) array.getArray());
            try (ResultSet rs = array.getResultSet())
            {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
                assertEquals(1, rs.getInt(2));
            }
            assertThrows(SQLException.class, () -> c.createArrayOf("NO_SUCH_TYPE", new Object[0]));

            // The server sends ARRAY columns as JSON text; getArray reads its elements as text.
            ResultSet rs = c.createStatement()
                .executeQuery("SELECT ARRAY[ARRAY[1], ARRAY[2, NULL]], ARRAY['it''s', NULL], 'abc'");
            assertTrue(rs.next());
            try (ResultSet elements = rs.getArray(1).getResultSet())
            {
                assertEquals("S42ArrayResultSet", elements.getClass().getSimpleName());
                assertTrue(elements.next());
                assertTrue(elements.next());
                assertEquals(2, elements.getInt(1));
                assertArrayEquals(new Object[] {"2", null}, (Object[]) elements.getArray(2).getArray());
                assertFalse(elements.next());
            }
            assertArrayEquals(new Object[] {"it's", null}, (Object[]) rs.getArray(2).getArray());
            SQLException notArray = assertThrows(SQLException.class, () -> rs.getArray(3));
            assertEquals("07006 [Databricks][JDBC](10220) Cannot get column 3 as type Array.",
                notArray.getSQLState() + " " + notArray.getMessage());
        }
    }
}
