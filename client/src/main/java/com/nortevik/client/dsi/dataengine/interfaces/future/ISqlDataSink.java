/*
 * Declares a minimal write target with a generic set, setDefault, and reader and stream setters.
 * IJDBCDataSink builds its typed JDBC setters on top of it.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.InputStream;
import java.io.Reader;

public interface ISqlDataSink {

    void set(Object value) throws IncorrectTypeException, ErrorException, ConversionFailed;

    void setDefault() throws ErrorException;

    void setReader(Reader value) throws IncorrectTypeException, ConversionFailed, ErrorException;

    void setInputStream(InputStream value) throws IncorrectTypeException, ConversionFailed, ErrorException;
}
