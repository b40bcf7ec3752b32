package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.InputStream;
import java.io.Reader;

/**
 * One value (a column of the current row, an output parameter) in its own Java form; the counterpart of
 * {@link ISqlDataSink}.
 */
public interface ISqlDataSource {
    /** @return The value, null for NULL. */
    Object get() throws ErrorException;

    /** @return The character value as a stream, null for NULL. */
    Reader getAsReader() throws IncorrectTypeException, ConversionFailed, ErrorException;

    /** @return The binary value as a stream, null for NULL. */
    InputStream getAsInputStream() throws IncorrectTypeException, ConversionFailed, ErrorException;
}
