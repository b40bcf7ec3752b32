/*
 * Routes every setter to doSet(Double). Integral types and float widen to double, BigDecimal
 * converts via doubleValue, and strings are parsed after trimming. A null BigDecimal or String
 * becomes setNull with its JDBC type code. No range or precision status is checked or reported on
 * any path.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Wrapper class for setting arbitrary JDBC types to a DOUBLE DSI type.
 *
 * Derived types must implement {@link #doSet(Double)}, and can override the
 * other setters themselves.
 */
public abstract class DoubleJDBCDataSink extends
        NumberJDBCDataSink<Double> {
    public DoubleJDBCDataSink(IWarningListener listener) {
        super(listener);
    }

    @Override
    public void set(Object value) throws IncorrectTypeException,
            ErrorException {
        try {
            // Null and Double pass through unchanged, and other Numbers use doubleValue. set does
            // not declare ConversionFailed, so one raised by doSet is rethrown unchecked.
            if (value == null || value instanceof Double) {
                doSet((Double) value);
            } else if (value instanceof Number) {
                doSet(((Number) value).doubleValue());
            } else {
                throw new IncorrectTypeException();
            }
        } catch (ConversionFailed e) {
            throw new RuntimeException("Should never happen!", e);
        }
    }

    @Override
    public void setByte(byte x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        // Widening byte, short, int or float to double is exact.
        setDouble(x);
    }

    @Override
    public void setShort(short x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        setDouble(x);
    }

    @Override
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed,
            SQLException, ErrorException {
        setDouble(x);
    }

    /**
     * For example, 9007199254740993 (2^53 + 1) is stored as 9007199254740992.0.
     */
    @Override
    public void setLong(long x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        // Converting a long to a double can be lossy; no overflow checks are
        // performed here.
        setDouble(x);
    }

    @Override
    public void setFloat(float x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        setDouble(x);
    }

    @Override
    public void setDouble(double x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        doSet(x);
    }

    @Override
    public void setBigDecimal(BigDecimal x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        if (x == null) {
            setNull(Types.DECIMAL);
        } else {
            // doubleValue rounds to the nearest double, and a magnitude beyond double range
            // becomes infinity.
            setDouble(x.doubleValue());
        }
    }

    @Override
    public void setString(String x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        if (x == null) {
            setNull(Types.CHAR);
        } else {
            try {
                // The trimmed text is parsed by Double.parseDouble, which also accepts forms such
                // as "1e3", "NaN" and "Infinity". Other unparseable text becomes ConversionFailed.
                setDouble(Double.parseDouble(x.trim()));
            } catch (NumberFormatException ex) {
                throw new ConversionFailed(ex);
            }
        }
    }
}
