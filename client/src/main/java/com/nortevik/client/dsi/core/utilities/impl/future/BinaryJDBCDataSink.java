/*
 * Accepts binary values for a parameter, either as a whole byte array or as an InputStream, and
 * hands each to the matching doSet overload that subclasses implement. set picks the overload by
 * the runtime type of its argument, while setBytes and setBinaryStream pick it by their declared
 * parameter type. Null is sent as a null byte array everywhere except through setBinaryStream.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Types;

public abstract class BinaryJDBCDataSink extends ConvertingJDBCDataSink {
    public BinaryJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    protected abstract void doSet(byte[] value) throws ErrorException;

    protected abstract void doSet(InputStream value) throws ErrorException;

    @Override
    public void set(Object value) throws IncorrectTypeException, ErrorException {
        if (value == null) {
            // The cast selects the byte[] overload; a bare null would be ambiguous between the two
            // doSet methods and would not compile.
            doSet((byte[])null);
        } else {
            if (value instanceof byte[]) {
                doSet((byte[]) value);
            } else {
                if (value instanceof InputStream) {
                    doSet((InputStream) value);
                } else {
                    throw new IncorrectTypeException();
                }
            }
        }
    }

    public void setNull(int sqlType) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // Only NULL and the three binary types may declare a null; any other type, such as
        // VARCHAR, throws IncorrectTypeException.
        switch (sqlType) {
            case Types.NULL:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                doSet((byte[])null);
                break;
            default:
                throw new IncorrectTypeException();
        }
    }

    public void setBytes(byte[] value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        doSet(value);
    }

    public void setBinaryStream(InputStream value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // A null stream goes to the InputStream overload, not to the byte[] one that setNull and
        // set use.
        doSet(value);
    }
}
