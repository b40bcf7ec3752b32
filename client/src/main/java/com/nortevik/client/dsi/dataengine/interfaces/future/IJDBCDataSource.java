/*
 * Declares the read side that mirrors IJDBCDataSink: one getter per JDBC type, shaped like
 * java.sql.ResultSet getters but with no column index, so each source yields a single value. It
 * extends ISqlDataSource. All getters except wasNull may throw ErrorException,
 * IncorrectTypeException, ConversionFailed and SQLException. The stream, LOB, Ref, Array, URL,
 * RowId, SQLXML and national-string getters, and the map- and class-typed getObject forms, add
 * UnsupportedException.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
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
import java.util.Map;

public interface IJDBCDataSource extends ISqlDataSource {

    /**
     * Like every getter here it takes no index, so it reports on this source's single value. In
     * JDBC it is checked after a primitive getter, because getInt and similar getters return a
     * plain primitive that cannot carry null.
     */
    boolean wasNull() throws ErrorException, SQLException;

    String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    boolean getBoolean() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    byte getByte() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    short getShort() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    int getInt() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    long getLong() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    float getFloat() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    double getDouble() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    /**
     * This scale-taking form sits beside the no-argument getBigDecimal further down.
     */
    BigDecimal getBigDecimal(int scale) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    byte[] getBytes() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    Date getDate() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    Time getTime() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    Timestamp getTimestamp() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    /**
     * The ascii, unicode and binary stream getters all return a raw InputStream and declare
     * UnsupportedException.
     */
    InputStream getAsciiStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException;

    InputStream getUnicodeStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException;

    InputStream getBinaryStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException;

    /**
     * The plain getObject does not declare UnsupportedException, but the Map and Class forms do.
     */
    Object getObject() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    Reader getCharacterStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException;

    BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    /**
     * Because this map form adds UnsupportedException, a caller catching only the shared checked
     * exceptions must also handle it here.
     */
    Object getObject(Map<String, Class<?>> typeMap) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException;

    Ref getRef() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

    Blob getBlob() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

    Clob getClob() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

    /**
     * This returns IArray, not java.sql.Array, and IJDBCArray is the type that exposes both.
     */
    IArray getArray() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

    /**
     * These Calendar overloads, like the plain date-time getters, omit UnsupportedException.
     */
    Date getDate(Calendar cal) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    Time getTime(Calendar cal) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    Timestamp getTimestamp(Calendar cal) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

    URL getURL() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

    RowId getRowId() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

    NClob getNClob() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

    SQLXML getSQLXML() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

    String getNString() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

    Reader getNCharacterStream() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

    <T> T getObject(Class<T> type) throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;
}
