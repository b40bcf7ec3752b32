/*
 * Derives every JDBC getter from the abstract getDouble, which is expected to return 0.0 and set
 * wasNull for NULL. Getters that can return null check wasNull only when the value is 0.0. The
 * integral getters convert through DoubleConverter and report truncation or overflow via
 * handleConversionResult. getBoolean, getFloat and the integral getters let NULL come through as
 * false or zero.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class DoubleJDBCDataSource extends
        NumericJDBCDataSource {
    public DoubleJDBCDataSource(IWarningListener listener) {
        super(listener);
    }

    /**
     * Every caller is an integral getter, so the truncation report always uses a target scale of
     * 0.
     */
    final protected void handleConversionResult(double sourceVal,
            String method) throws ConversionFailed {
        switch (getListener().getStatus()) {
        case FRACTIONAL_TRUNCATION:
            onFractionalTruncation(sourceVal, 0, method);
            break;
        case OVERFLOW:
            onOverflow(sourceVal, method);
            break;
        }
    }

    /**
     * Get the double value boxed, or null if the value is NULL. Any exception
     * from {@link #getDouble()} is wrapped in a RuntimeException.
     */
    @Override
    public Double get() throws ErrorException {
        try {
            double result = getDouble();
            // wasNull is consulted only when the value is 0.0, which holds for NULL when getDouble
            // returns 0.0 for it; -0.0 also compares equal here.
            if (result == 0.0 && wasNull()) {
                return null;
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getString() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        double val = getDouble();

        if (val == 0.0 && wasNull()) {
            return null;
        }

        // Double.toString may use exponent form: 100 gives "100.0" but 1e10 gives "1.0E10".
        return Double.toString(val);
    }

    @Override
    public boolean getBoolean() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {

        // NULL reads as 0.0 and gives false; NaN is not equal to 0.0 and gives true.
        return getDouble() != 0.0;
    }

    @Override
    public byte getByte() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        double val = getDouble();
        // The status reported by handleConversionResult comes from this conversion; the result is
        // returned only if the report does not throw.
        byte result = NonTrivialJDBCConversions.DoubleConverter.toByte(val,
                getAndClearListener());
        handleConversionResult(val, "getByte");
        return result;
    }

    @Override
    public short getShort() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        double val = getDouble();
        short result = NonTrivialJDBCConversions.DoubleConverter.toShort(val,
                getAndClearListener());
        handleConversionResult(val, "getShort");
        return result;
    }

    @Override
    public int getInt() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        double val = getDouble();
        int result = NonTrivialJDBCConversions.DoubleConverter.toInt(val,
                getAndClearListener());
        handleConversionResult(val, "getInt");
        return result;
    }

    @Override
    public long getLong() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        double val = getDouble();
        long result = NonTrivialJDBCConversions.DoubleConverter.toLong(val,
                getAndClearListener());
        handleConversionResult(val, "getLong");
        return result;
    }

    @Override
    public float getFloat() throws ErrorException, IncorrectTypeException,
            ConversionFailed, SQLException {
        return (float) getDouble();
    }

    @Override
    public abstract double getDouble() throws ErrorException, SQLException;

    @Override
    public BigDecimal getBigDecimal() throws ErrorException,
            IncorrectTypeException, ConversionFailed, SQLException {
        double val = getDouble();
        if (val == 0.0 && wasNull()) {
            return null;
        }

        // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1. A NaN or
        // infinite value throws NumberFormatException.
        return BigDecimal.valueOf(val);
    }

}
