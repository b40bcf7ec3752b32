/*
 * Accepts array values headed for a parameter and hands the inner DSI array to the subclass hook
 * doSet. The entry points set, setNull and setArray all end in doSet, with null standing for SQL
 * NULL. Any other object type or declared SQL type is refused with IncorrectTypeException.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCArray;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.sql.Types;

public abstract class ArrayJDBCDataSink extends ConvertingJDBCDataSink {
    public ArrayJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    /**
     * Receives the unwrapped array, or null for SQL NULL; subclasses decide where it is stored.
     */
    protected abstract void doSet(IArray array) throws ErrorException;

    @Override
    public void set(Object value) throws IncorrectTypeException, ErrorException {
        if (value == null) {
            doSet(null);
        } else {
            // Only IJDBCArray wrappers are accepted, so a bare IArray or a java.sql.Array falls to
            // the exception below.
            if (value instanceof IJDBCArray) {
                IJDBCArray jdbcArray = (IJDBCArray)value;
                doSet(jdbcArray.getDSIArray());
            } else {
                throw new IncorrectTypeException();
            }
        }
    }

    public void setNull(int sqlType) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // Only NULL, ARRAY and JAVA_OBJECT may declare a null here; for example,
        // setNull(Types.VARCHAR) throws IncorrectTypeException.
        switch (sqlType) {
            case Types.NULL:
            case Types.ARRAY:
            case Types.JAVA_OBJECT:
                doSet(null);
                break;
            default:
                throw new IncorrectTypeException();
        }
    }

    public void setArray(IJDBCArray array) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // A null array is routed through setNull with ARRAY, which ends in doSet(null).
        if (array == null) {
            setNull(Types.ARRAY);
        } else {
            doSet(array.getDSIArray());
        }
    }
}
