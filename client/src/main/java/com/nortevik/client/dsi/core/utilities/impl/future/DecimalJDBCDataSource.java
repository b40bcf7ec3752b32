/*
 * Derives every JDBC getter from one abstract get() that returns a BigDecimal, or null for NULL.
 * The integral getters narrow the value through DecimalConverter with the listener, then call
 * handleConversionResult to report truncation or overflow before returning. NULL maps to null for
 * getString and getBigDecimal, false for getBoolean, and zero for the numeric getters. The
 * floating-point getters convert with doubleValue and report nothing.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A DECIMAL data source which implements all of the getters based upon the
 * abstract function {@link #get()}.
 */
public abstract class DecimalJDBCDataSource extends NumericJDBCDataSource {
    public DecimalJDBCDataSource(IWarningListener listener) {
        super(listener);
    }
    
    /**
     * Reads the listener status left by the conversion just done, so it must run after the
     * converter call. targetScale is only passed to the truncation report; the integer getters
     * pass 0. Statuses other than the two listed are ignored.
     */
    final protected void handleConversionResult(BigDecimal sourceVal,
            int targetScale, String method) throws ConversionFailed {
        switch (getListener().getStatus()) {
        case FRACTIONAL_TRUNCATION:
            onFractionalTruncation(sourceVal, targetScale, method);
            break;
        case OVERFLOW:
            onOverflow(sourceVal, method);
            break;
        }
    }

    /** 
     * Get the BigDecimal value, or null if the value is NULL.
     */
    @Override
    public abstract BigDecimal get() throws ErrorException;

    @Override
    public String getString() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        BigDecimal bd = get();

        if (bd == null) {
            return null;
        }

        // toPlainString never uses exponent notation: a value of 1E+3 gives "1000", where toString
        // would give "1E+3".
        return bd.toPlainString();
    }

    @Override
    public boolean getBoolean() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        BigDecimal bd = get();

        // compareTo ignores scale, so 0.00 counts as zero and gives false; equals(ZERO) would
        // treat 0.00 as different. NULL also gives false.
        return bd != null && BigDecimal.ZERO.compareTo(bd) != 0;
    }

    @Override
    public byte getByte() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        BigDecimal bd = get();
        if (bd == null) {
            return 0;
        }

        // The converter runs first and handleConversionResult reports on its status. The converted
        // result is returned only if that report does not throw.
        byte result = NonTrivialJDBCConversions.DecimalConverter.toByte(bd,
                getAndClearListener());
        handleConversionResult(bd, 0, "getByte");
        return result;
    }

    @Override
    public short getShort() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        BigDecimal bd = get();
        if (bd == null) {
            return 0;
        }

        short result = NonTrivialJDBCConversions.DecimalConverter.toShort(bd,
                getAndClearListener());
        handleConversionResult(bd, 0, "getShort");
        return result;
    }

    @Override
    public int getInt() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        BigDecimal bd = get();
        if (bd == null) {
            return 0;
        }

        int result = NonTrivialJDBCConversions.DecimalConverter.toInt(bd,
                getAndClearListener());
        handleConversionResult(bd, 0, "getInt");
        return result;
    }

    @Override
    public long getLong() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        BigDecimal bd = get();
        if (bd == null) {
            return 0;
        }

        long result = NonTrivialJDBCConversions.DecimalConverter.toLong(bd,
                getAndClearListener());
        handleConversionResult(bd, 0, "getLong");
        return result;
    }

    @Override
    public float getFloat() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        // Narrowing to float is not checked, so a magnitude beyond float range, such as 1e39,
        // becomes Infinity.
        return (float) getDouble();
    }

    @Override
    public double getDouble() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        BigDecimal bd = get();
        if (bd == null) {
            return 0.0;
        }

        // doubleValue rounds to the nearest double and is not reported through the listener; a
        // NULL gives 0.0.
        return bd.doubleValue();
    }

    @Override
    public BigDecimal getBigDecimal() throws ErrorException,
            IncorrectTypeException, ConversionFailed, SQLException {
        return get();
    }
}
