/*
 * Funnels every JDBC setter into a few paths: set for values in their Java form, setString for
 * text, setBinaryStream for bytes and setCharacterStream for characters. Readers, ASCII and
 * Unicode streams and Clobs are read whole into one string before setString sees them, while
 * binary streams and Blobs reach set unread. setObject picks a setter by the runtime class of the
 * value, and its target-type forms first convert through TypeConverter. A subclass that overrides
 * setString, setTimestamp or set takes in every setter routed there.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.impl.DSIDriver;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCDataSink;
import com.nortevik.client.dsi.dataengine.utilities.SqlTypeWrapper;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.dsi.exceptions.future.UnsupportedException;
import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.utilities.conversion.TypeConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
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
import java.sql.Types;
import java.util.Calendar;

/**
 * Base of the JDBC data sinks: a value set through any JDBC setter reaches {@link #set(Object)} in its Java form,
 * which a sink accepts in the forms of its type (else IncorrectTypeException). Sinks override the setters they
 * convert themselves (setString parsing text, for one). setObject with a target SQL type converts as the
 * driver's setters do ({@link TypeConverter}); streams and readers are read whole.
 */
public abstract class ConvertingJDBCDataSink extends ConvertingJDBCData implements IJDBCDataSink {
    /**
     * The warning listener is kept by ConvertingJDBCData and read back through getWarningListener,
     * which the target-type setObject forms pass to TypeConverter.
     */
    protected ConvertingJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    /** A JDBC value has no DEFAULT to set. */
    @Override
    public void setDefault() throws ErrorException {
        // Always throws: createGeneralException returns the exception built from the message key,
        // and this method throws it.
        throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_PUSHED_DEFAULT_PARAM.name());
    }

    @Override
    public void setReader(Reader value) throws IncorrectTypeException, ConversionFailed, ErrorException {
        // readAll throws ConversionFailed directly; only an SQLException from setString is wrapped
        // here, so callers of setReader see conversion problems as ConversionFailed.
        try {
            setString(readAll(value)); // text is parsed as setCharacterStream parses it
        } catch (SQLException e) {
            throw new ConversionFailed(e);
        }
    }

    @Override
    public void setInputStream(InputStream value) throws IncorrectTypeException, ConversionFailed, ErrorException {
        set(value);
    }

    /**
     * The SQL type is not used here: set(null) leaves the meaning of null to the sink's own set.
     */
    @Override
    public void setNull(int sqlType) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(null);
    }

    @Override
    public void setNull(int sqlType, String formalType)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        // The formal type name is not used; both setNull forms end in the one-argument form, so
        // overriding that covers both.
        setNull(sqlType);
    }

    @Override
    public void setBoolean(boolean value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setByte(byte value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setShort(short value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setInt(int value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setLong(long value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setFloat(float value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setDouble(double value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setBigDecimal(BigDecimal value)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setString(String value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setNString(String value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        // National character text takes the same path as ordinary text, so a subclass that parses
        // in setString handles both.
        setString(value);
    }

    @Override
    public void setBytes(byte[] value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setDate(Date value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        // A null calendar reaches the two-argument form, so overriding that form alone covers both
        // setDate calls; setTime and setTimestamp below follow the same pattern.
        setDate(value, null);
    }

    @Override
    public void setTime(Time value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setTime(value, null);
    }

    @Override
    public void setTimestamp(Timestamp value)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setTimestamp(value, null);
    }

    /**
     * The calendar is not used in this class; the date goes to set as is, and a sink that honours
     * the calendar overrides this form.
     */
    @Override
    public void setDate(Date value, Calendar calendar)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setTime(Time value, Calendar calendar)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setTimestamp(Timestamp value, Calendar calendar)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setArray(IJDBCArray value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    /** Text goes to setString, timestamps to setTimestamp, readers to setCharacterStream, the rest to set. */
    @Override
    public void setObject(Object value)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException {
        // Text and timestamps go through their setters so subclass overrides of setString and
        // setTimestamp apply; a Reader is read whole; anything else, including InputStream, byte[]
        // and numbers, goes to set unchanged.
        if (value instanceof String) {
            setString((String) value);
        } else if (value instanceof Timestamp) {
            setTimestamp((Timestamp) value);
        } else if (value instanceof Reader) {
            setCharacterStream((Reader) value);
        } else {
            set(value);
        }
    }

    @Override
    public void setObject(Object value, int targetSqlType)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException {
        // The converted value is dispatched by its own class, so a value converted to text is
        // parsed again by setString. Conversion warnings go to this sink's warning listener.
        setObject(TypeConverter.convert(value, targetSqlType, getWarningListener()));
    }

    /** @param scaleOrLength The scale of DECIMAL and NUMERIC values; ignored for other types. */
    @Override
    public void setObject(Object value, int targetSqlType, int scaleOrLength)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException {
        Object converted = TypeConverter.convert(value, targetSqlType, getWarningListener());
        // The scale applies only when the target is DECIMAL or NUMERIC and the conversion yields a
        // BigDecimal; otherwise scaleOrLength has no effect. Example: 1.005 with scale 2 rounds
        // HALF_UP to 1.01, and 7 with scale 2 becomes 7.00.
        if (converted instanceof BigDecimal && (Types.DECIMAL == targetSqlType || Types.NUMERIC == targetSqlType)) {
            converted = ((BigDecimal) converted).setScale(scaleOrLength, RoundingMode.HALF_UP);
        }
        setObject(converted);
    }

    @Override
    public void setObjectWithScaleOrLength(Object value, int scaleOrLength)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException {
        // The target type comes from the value's own class through TypeConverter.getSqlType, so
        // the scale takes effect only when that yields DECIMAL or NUMERIC for a BigDecimal.
        setObject(value, TypeConverter.getSqlType(value), scaleOrLength);
    }

    @Override
    public void setObject(Object value, SqlTypeWrapper sqlTypeWrapper)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException {
        // The wrapper's vendor type number is used as the target SQL type code.
        setObject(value, sqlTypeWrapper.getVendorTypeNumber());
    }

    @Override
    public void setObject(Object value, SqlTypeWrapper sqlTypeWrapper, int scaleOrLength)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException {
        setObject(value, sqlTypeWrapper.getVendorTypeNumber(), scaleOrLength);
    }

    // Streams are read whole: the length of the JDBC setters is not needed.

    @Override
    public void setAsciiStream(InputStream value)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        // Bytes are decoded as US-ASCII; bytes above 127 decode as replacement characters. A null
        // stream becomes setString(null).
        setString((null == value) ? null : readAll(new InputStreamReader(value, StandardCharsets.US_ASCII)));
    }

    @Override
    public void setAsciiStream(InputStream value, int length)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        // The length is not used: the stream is read to its end, whether it is longer or shorter
        // than length.
        setAsciiStream(value);
    }

    @Override
    public void setAsciiStream(InputStream value, long length)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setAsciiStream(value);
    }

    /** The stream holds two-byte Unicode characters (UTF-16BE). */
    @Override
    public void setUnicodeStream(InputStream value, int length)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        // Two bytes make one character, high byte first; length is not used, and a trailing odd
        // byte decodes as a replacement character.
        setString((null == value) ? null : readAll(new InputStreamReader(value, StandardCharsets.UTF_16BE)));
    }

    /**
     * Unlike character streams, binary streams are not read here; the stream object itself goes to
     * set, and the sink decides how to read it.
     */
    @Override
    public void setBinaryStream(InputStream value)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        set(value);
    }

    @Override
    public void setBinaryStream(InputStream value, int length)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setBinaryStream(value);
    }

    @Override
    public void setBinaryStream(InputStream value, long length)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setBinaryStream(value);
    }

    @Override
    public void setCharacterStream(Reader reader)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setString(readAll(reader));
    }

    @Override
    public void setCharacterStream(Reader reader, int length)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setCharacterStream(reader);
    }

    @Override
    public void setCharacterStream(Reader reader, long length)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setCharacterStream(reader);
    }

    @Override
    public void setNCharacterStream(Reader reader)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setCharacterStream(reader);
    }

    @Override
    public void setNCharacterStream(Reader reader, long length)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setCharacterStream(reader);
    }

    @Override
    public void setBlob(Blob value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        // A null Blob becomes setBinaryStream(null), which reaches set(null).
        setBinaryStream((null == value) ? null : value.getBinaryStream());
    }

    @Override
    public void setBlob(InputStream value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setBinaryStream(value);
    }

    @Override
    public void setBlob(InputStream value, long length)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setBinaryStream(value);
    }

    @Override
    public void setClob(Clob value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        // The Clob's reader is read whole into a string; a null Clob ends in setString(null).
        setCharacterStream((null == value) ? null : value.getCharacterStream());
    }

    @Override
    public void setClob(Reader reader) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setCharacterStream(reader);
    }

    @Override
    public void setClob(Reader reader, long length)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setCharacterStream(reader);
    }

    @Override
    public void setNClob(NClob value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        // An NClob is a Clob, so it takes the same character-stream path.
        setClob(value);
    }

    @Override
    public void setNClob(Reader reader) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setCharacterStream(reader);
    }

    @Override
    public void setNClob(Reader reader, long length)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException {
        setCharacterStream(reader);
    }

    @Override
    public void setRef(Ref value) throws UnsupportedException {
        // References, URLs, row ids and SQLXML always throw UnsupportedException; no sink converts
        // them through this class.
        throw new UnsupportedException();
    }

    @Override
    public void setURL(URL value) throws UnsupportedException {
        throw new UnsupportedException();
    }

    @Override
    public void setRowId(RowId value) throws UnsupportedException {
        throw new UnsupportedException();
    }

    @Override
    public void setSQLXML(SQLXML value) throws UnsupportedException {
        throw new UnsupportedException();
    }

    /** @return All the characters of reader; null for null. */
    private static String readAll(Reader reader) throws ConversionFailed {
        // Returning null lets setString(null) carry a null stream or reader through as a null
        // value.
        if (null == reader) {
            return null;
        }
        // The try-with-resources closes the caller's reader once it is read, even when reading
        // fails, so the reader cannot be reused afterwards.
        try (Reader in = reader) {
            StringWriter text = new StringWriter();
            // transferTo reads to the end of the stream, so the whole content is held in memory;
            // an IOException becomes ConversionFailed.
            in.transferTo(text);
            return text.toString();
        } catch (IOException e) {
            throw new ConversionFailed(e);
        }
    }
}
