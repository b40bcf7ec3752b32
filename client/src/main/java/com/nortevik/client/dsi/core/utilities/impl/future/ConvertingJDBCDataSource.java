/*
 * Gives every JDBC data source typed getters built on the abstract get(), so a subclass overrides
 * only the conversions it supports. Each default getter reads the value through returnObject,
 * which records whether it was NULL for wasNull, and then returns the type's NULL form or refuses
 * the value. The remaining getters route through getString, getBigDecimal, getAsInputStream or the
 * calendar getters, so overriding those few covers them. A subclass getter that calls neither
 * returnObject nor setWasNull leaves wasNull reporting the previous read.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCDataSource;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.nortevik.client.dsi.dataengine.utilities.SqlTypeWrapper;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.dsi.exceptions.future.UnsupportedException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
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

/**
 * Base of the JDBC data sources: a source gives its value with {@link #get()} and overrides the getters it
 * converts to. The others read a NULL value as NULL (null, 0 or false) and refuse any other
 * (IncorrectTypeException); the getters without a calendar, scale or type map, the streams and the national
 * character getters come from those.
 */
public abstract class ConvertingJDBCDataSource extends ConvertingJDBCData implements IJDBCDataSource {
    /**
     * Set only by returnObject and setWasNull; it starts false, so wasNull before any read reports
     * false.
     */
    private boolean m_wasNull;

    protected ConvertingJDBCDataSource(IWarningListener warningListener) {
        super(warningListener);
    }

    /** @return Whether the source converts its value to the type an output parameter is registered as. */
    protected abstract boolean supportsConversionToRegisteredType(
        IJDBCExecution.OutputParameterRegistration registration);

    /** @return The java.sql.Types code of the type a parameter is registered as. */
    public static int getSqlTypeFromRegistration(IJDBCExecution.OutputParameterRegistration registration) {
        // An Integer is taken as the java.sql.Types code itself; any other object is wrapped in
        // SqlTypeWrapper unless it already is one, and its vendor type number is used.
        Object type = registration.getSqlType();
        if (type instanceof Integer) {
            return (Integer) type;
        }
        return ((type instanceof SqlTypeWrapper) ? (SqlTypeWrapper) type : new SqlTypeWrapper(type))
            .getVendorTypeNumber();
    }

    protected void setWasNull(boolean wasNull) {
        m_wasNull = wasNull;
    }

    /** @return value, noting whether it is NULL. */
    protected <T> T returnObject(T value) {
        // Recorded on every call, so wasNull always reflects the latest value read through here,
        // not an earlier one.
        m_wasNull = (null == value);
        return value;
    }

    @Override
    public boolean wasNull() {
        return m_wasNull;
    }

    /** @return nullValue when the value is NULL. */
    private <T> T nullOr(T nullValue) throws ErrorException, IncorrectTypeException {
        // get() is read once, through returnObject, so the NULL flag is set before the check. A
        // non-NULL value of any class is refused here, even one a subclass could convert, since
        // this base knows no conversions.
        if (null == returnObject(get())) {
            return nullValue;
        }
        throw new IncorrectTypeException();
    }

    @Override
    public Reader getAsReader() throws IncorrectTypeException, ConversionFailed, ErrorException {
        return nullOr(null);
    }

    @Override
    public InputStream getAsInputStream() throws IncorrectTypeException, ConversionFailed, ErrorException {
        return nullOr(null);
    }

    @Override
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr(null);
    }

    @Override
    public boolean getBoolean() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        // On NULL this gives false, and wasNull returning true is what tells it apart from a
        // stored false; the numeric getters below likewise give 0.
        return nullOr(false);
    }

    @Override
    public byte getByte() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr((byte) 0);
    }

    @Override
    public short getShort() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr((short) 0);
    }

    @Override
    public int getInt() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr(0);
    }

    @Override
    public long getLong() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr(0L);
    }

    @Override
    public float getFloat() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr(0f);
    }

    @Override
    public double getDouble() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr(0d);
    }

    @Override
    public BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr(null);
    }

    @Override
    public BigDecimal getBigDecimal(int scale)
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        BigDecimal value = getBigDecimal();
        // Rounds half away from zero: 1.005 at scale 2 gives 1.01, and 1.5 at scale 3 gives 1.500,
        // so the scale can also add digits. A NULL stays null and never reaches setScale.
        return (null == value) ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public byte[] getBytes() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr(null);
    }

    @Override
    public Date getDate() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        // A null calendar leaves the choice of time zone to whichever calendar getter a subclass
        // overrides; getTime and getTimestamp below do the same.
        return getDate(null);
    }

    @Override
    public Time getTime() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return getTime(null);
    }

    @Override
    public Timestamp getTimestamp() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return getTimestamp(null);
    }

    @Override
    public Date getDate(Calendar calendar)
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr(null);
    }

    @Override
    public Time getTime(Calendar calendar)
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr(null);
    }

    @Override
    public Timestamp getTimestamp(Calendar calendar)
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return nullOr(null);
    }

    @Override
    public IArray getArray()
        throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException {
        return nullOr(null);
    }

    @Override
    public Object getObject() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        // Unlike the typed getters, any non-NULL value is accepted and returned as get() gives it,
        // without conversion.
        return returnObject(get());
    }

    @Override
    public Object getObject(Map<String, Class<?>> typeMap)
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException {
        // A null or empty map asks for no custom mapping, so it behaves as getObject(); a map with
        // any entry cannot be honoured and is refused before the value is read.
        if (null != typeMap && !typeMap.isEmpty()) {
            throw new UnsupportedException();
        }
        return getObject();
    }

    /** @return The value when it is NULL or of class type. */
    @Override
    public <T> T getObject(Class<T> type)
        throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException {
        Object value = getObject();
        // type.cast(null) returns null, so a NULL passes for any class; a value of another class
        // is refused, not converted, so an Integer asked for as Long throws.
        if (null == value || type.isInstance(value)) {
            return type.cast(value);
        }
        throw new IncorrectTypeException();
    }

    @Override
    public String getNString()
        throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException {
        // No distinction is made for national character data, so an override of getString serves
        // both getters.
        return getString();
    }

    @Override
    public Reader getCharacterStream()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException {
        String value = getString();
        // The whole string is read at once and wrapped; NULL gives null, not an empty reader.
        return (null == value) ? null : new StringReader(value);
    }

    @Override
    public Reader getNCharacterStream()
        throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException {
        return getCharacterStream();
    }

    @Override
    public InputStream getAsciiStream()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException {
        // String.getBytes replaces each character outside US-ASCII with the charset's replacement
        // byte, '?', so "é" arrives as one byte 0x3F.
        return encode(StandardCharsets.US_ASCII);
    }

    /** @return The text as two-byte Unicode characters (UTF-16BE). */
    @Override
    public InputStream getUnicodeStream()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException {
        // Each char becomes two bytes, high byte first: "Ab" gives 00 41 00 62; a character
        // outside the Basic Multilingual Plane is a surrogate pair of four bytes.
        return encode(StandardCharsets.UTF_16BE);
    }

    private InputStream encode(Charset charset)
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        String value = getString();
        // Encoding a NULL is skipped, so both streams return null for it, matching wasNull.
        return (null == value) ? null : new ByteArrayInputStream(value.getBytes(charset));
    }

    @Override
    public InputStream getBinaryStream()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException {
        // Same as getAsInputStream, so a subclass overriding that one covers both.
        return getAsInputStream();
    }

    @Override
    public Ref getRef() throws UnsupportedException {
        // This and the getters below throw whatever the value is, without reading it, so wasNull
        // keeps the state of the previous read.
        throw new UnsupportedException();
    }

    @Override
    public Blob getBlob() throws UnsupportedException {
        throw new UnsupportedException();
    }

    @Override
    public Clob getClob() throws UnsupportedException {
        throw new UnsupportedException();
    }

    @Override
    public NClob getNClob() throws UnsupportedException {
        throw new UnsupportedException();
    }

    @Override
    public URL getURL() throws UnsupportedException {
        throw new UnsupportedException();
    }

    @Override
    public RowId getRowId() throws UnsupportedException {
        throw new UnsupportedException();
    }

    @Override
    public SQLXML getSQLXML() throws UnsupportedException {
        throw new UnsupportedException();
    }
}
