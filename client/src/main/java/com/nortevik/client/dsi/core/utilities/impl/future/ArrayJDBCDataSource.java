/*
 * Reads an array value through the subclass method get and offers it either as a string or as the
 * array itself. Both getters call get afresh rather than caching a value. A null from get means
 * SQL NULL, and both getters pass it on as null. The class also states which registered output
 * parameter types it can be converted to.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.dsi.exceptions.future.UnsupportedException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.sql.Types;

public abstract class ArrayJDBCDataSource extends ConvertingJDBCDataSource {
    public ArrayJDBCDataSource(IWarningListener warningListener) {
        super(warningListener);
    }

    @Override
    public abstract IArray get() throws ErrorException;

    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        // getStringRepresentation is called only on a non-null array, so SQL NULL reads as a null
        // string.
        IArray value = get();
        if (value == null) {
            return null;
        }
        return value.getStringRepresentation();
    }

    public IArray getArray() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException {
        return get();
    }

    @Override
    protected boolean supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration registration) {
        int sqlType = getSqlTypeFromRegistration(registration);
        // ARRAY and JAVA_OBJECT are accepted directly; any other type is accepted only if
        // isCharType holds for it, which fits the string form that getString gives.
        switch (sqlType) {
            case Types.ARRAY:
            case Types.JAVA_OBJECT:
                return true;
            default:
                return isCharType(sqlType);
        }
    }

}
