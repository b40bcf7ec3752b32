/*
 * Reads a Boolean through the subclass method get and exposes it as a string, a boolean and each
 * numeric type, with true as 1 and false as 0. The primitive numeric getters all pass through
 * getByte, so a null from get reads as 0 or false. getString and getBigDecimal return null for it
 * instead. Each getter calls get again rather than caching a value.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class BitBooleanJDBCDataSource extends NumericJDBCDataSource {

    public BitBooleanJDBCDataSource(IWarningListener warningListener) {
        super(warningListener);
    }

    public abstract Boolean get() throws ErrorException;

    @Override
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        Boolean value = get();
        if (value == null) {
            return null;
        }
        // Digits are returned rather than true or false, in line with the numeric getters.
        return value ? "1" : "0";
    }

    @Override
    public boolean getBoolean() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        Boolean value = get();
        if (value == null) {
            // SQL NULL reads as false, because a primitive getter cannot return null.
            return false;
        }
        return value;
    }

    public byte getByte() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        Boolean value = get();
        if (value == null) {
            return 0;
        }
        if (value) {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public short getShort() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        // Widened from getByte, so the result is always 0 or 1, and null gives 0.
        return getByte();
    }

    @Override
    public int getInt() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return getByte();
    }

    @Override
    public long getLong() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return getByte();
    }

    @Override
    public float getFloat() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return getByte();
    }

    @Override
    public double getDouble() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return getByte();
    }

    @Override
    public BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        // Unlike the primitive getters, null stays null here; true and false map to the shared
        // BigDecimal.ONE and ZERO constants.
        Boolean result = get();
        if (result == null) {
            return null;
        }
        if (result) {
            return BigDecimal.ONE;
        } else {
            return BigDecimal.ZERO;
        }
    }

}
