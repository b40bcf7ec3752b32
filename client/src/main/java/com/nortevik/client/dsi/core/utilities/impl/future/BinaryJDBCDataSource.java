/*
 * Reads a binary value through get and derives each other form from it: an InputStream over the
 * bytes, a Reader built on that stream, a hex string and the raw bytes. getAsReader goes through
 * getAsInputStream, so a subclass that overrides the stream also changes the reader's source. A
 * null from get means SQL NULL, and each getter returns null for it. The class also reports which
 * registered output types it can convert to.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;
import java.sql.Types;

public abstract class BinaryJDBCDataSource extends ConvertingJDBCDataSource {
    public BinaryJDBCDataSource(IWarningListener warningListener) {
        super(warningListener);
    }

    @Override
    public abstract byte[] get() throws ErrorException;

    @Override
    public Reader getAsReader() throws IncorrectTypeException, ConversionFailed, ErrorException {
        // Built from getAsInputStream rather than from get, so the reader follows any overridden
        // stream source.
        InputStream value = getAsInputStream();
        if (value == null) {
            return null;
        }
        return new NonTrivialJDBCConversions.HexStringReader(value, true);
    }

    @Override
    public InputStream getAsInputStream() throws ErrorException {
        byte[] bytes = get();
        if (bytes == null) {
            return null;
        }
        // The stream reads the array returned by get directly; no copy is made here.
        return new ByteArrayInputStream(bytes);
    }

    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        byte[] bytes = get();
        if (bytes == null) {
            return null;
        }
        // Each call fetches the bytes again and formats them with bytesToHex.
        return NonTrivialJDBCConversions.bytesToHex(bytes);
    }

    public byte[] getBytes() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return get();
    }

    @Override
    protected boolean supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration registration) {
        int sqlType = getSqlTypeFromRegistration(registration);
        // JAVA_OBJECT is accepted directly; any other type needs isCharType or isBinaryType to
        // hold.
        switch (sqlType) {
            case Types.JAVA_OBJECT:
                return true;
            default:
                return isCharType(sqlType) || isBinaryType(sqlType);
        }
    }

}
