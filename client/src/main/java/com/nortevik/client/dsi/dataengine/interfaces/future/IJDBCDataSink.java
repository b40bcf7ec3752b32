/*
 * Declares a write target shaped like the JDBC PreparedStatement setters but without a parameter
 * index, so the slot being written is fixed by the sink instance itself. It extends ISqlDataSink,
 * so the generic set, setDefault, setReader and setInputStream calls sit beside these typed ones.
 * Every setter may throw IncorrectTypeException, ConversionFailed, ErrorException or SQLException.
 * The ones for null, streams, LOBs, arrays, objects, URL, RowId, SQLXML and national strings also
 * declare UnsupportedException, while the primitive, BigDecimal, String, byte array and date-time
 * setters do not.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.dsi.dataengine.utilities.SqlTypeWrapper;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.dsi.exceptions.future.UnsupportedException;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public interface IJDBCDataSink extends ISqlDataSink {

    /**
     * sqlType is an int type code, and the two-argument overload further down adds a formalType
     * name beside it.
     */
    void setNull(int sqlType) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setBoolean(boolean value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setByte(byte value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setShort(short value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setInt(int value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setLong(long value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setFloat(float value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setDouble(double value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setBigDecimal(BigDecimal value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setString(String value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setBytes(byte[] value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setDate(Date value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setTime(Time value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setTimestamp(Timestamp value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    /**
     * Overload resolution goes by the length's type. A call such as setAsciiStream(in, 10) binds
     * to this int version, setAsciiStream(in, 10L) binds to the long version below, and
     * setAsciiStream(in) binds to the form with no length.
     */
    void setAsciiStream(
            InputStream inputStream,
            int length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setUnicodeStream(
            InputStream inputStream,
            int length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * The int, long and no-length split is the same as for setAsciiStream, and an int length
     * argument selects this one.
     */
    void setBinaryStream(
            InputStream inputStream,
            int length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * Here the int is a target type code, so setObject(value, n) always treats n as a type, never
     * as a scale. The scale-or-length variant therefore needs its own name.
     */
    void setObject(
            Object value,
            int targetSqlType) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * A separate name is required because setObject(Object, int) is already taken by the type-code
     * overload, and Java cannot tell two methods apart by parameter names alone.
     */
    void setObjectWithScaleOrLength(
            Object value,
            int scaleOrLength) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setObject(Object value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * setCharacterStream(reader, 10) picks this int version, a long length picks the one further
     * down, and no length picks the single-argument form.
     */
    void setCharacterStream(
            Reader reader,
            int length) throws SQLException, ErrorException, IncorrectTypeException, ConversionFailed, UnsupportedException;

    void setRef(Ref value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * setBlob(null) does not compile, because this overload and setBlob(InputStream) both accept a
     * bare null. A cast such as (Blob) null picks one of them.
     */
    void setBlob(Blob value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * As with setBlob, a bare null is ambiguous between this and setClob(Reader), so callers must
     * cast it.
     */
    void setClob(Clob value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * This takes IJDBCArray rather than java.sql.Array, so a plain java.sql.Array that does not
     * implement IJDBCArray cannot be passed without a cast.
     */
    void setArray(IJDBCArray value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * These Calendar overloads of the date-time setters, like the plain ones, do not declare
     * UnsupportedException.
     */
    void setDate(Date value, Calendar calendar) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setTime(Time value, Calendar calendar) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setTimestamp(Timestamp value, Calendar calendar) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setNull(
            int sqlType,
            String formalType) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setURL(URL value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setRowId(RowId value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setNString(String value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setNCharacterStream(
            Reader reader,
            long length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * A bare null is ambiguous here too, between this and setNClob(Reader).
     */
    void setNClob(NClob value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setClob(
            Reader reader,
            long length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setBlob(
            InputStream inputStream,
            long length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setNClob(
            Reader reader,
            long length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setSQLXML(SQLXML value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * In this three-int form the type code comes first, then the scale or length, combining the
     * two meanings that are split between setObject(Object, int) and setObjectWithScaleOrLength.
     */
    void setObject(
            Object value,
            int targetSqlType,
            int scaleOrLength) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setAsciiStream(
            InputStream inputStream,
            long length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setBinaryStream(
            InputStream inputStream,
            long length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setCharacterStream(
            Reader reader,
            long length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setAsciiStream(InputStream value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setBinaryStream(InputStream value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setCharacterStream(Reader reader) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setNCharacterStream(Reader reader) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setClob(Reader reader) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setBlob(InputStream inputStream) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setNClob(Reader reader) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * These are the SqlTypeWrapper counterparts of setObject(Object, int, int) and
     * setObject(Object, int). Because the wrapper is a class type, they never clash with the int
     * overloads during overload resolution.
     */
    void setObject(
            Object value,
            SqlTypeWrapper sqlTypeWrapper,
            int scaleOrLength) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setObject(
            Object value,
            SqlTypeWrapper sqlTypeWrapper) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;
}
