/*
 * Accepts JDBC setter calls of many Java types and turns each value into a BigDecimal that fits
 * the precision and scale read from TypeMetadata, then hands it to doSet. When a value may not
 * fit, it goes through setFromBigDecimal. That method checks precision, limits scale, and reports
 * fractional truncation or overflow through the inherited handlers before storing the adjusted
 * value. Integral setters skip that check when the column's integer digits can hold every value of
 * the Java type, and only rescale.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Wrapper class for setting arbitrary JDBC types to a DECIMAL DSI type.
 *
 * Derived types must implement {@link #doSet(BigDecimal)}, and can override
 * the methods themselves to improve performance as well.
 */
public abstract class DecimalJDBCDataSink extends
        NumberJDBCDataSink<BigDecimal> {
    /**
     * Each limit is the number of decimal digits in the largest magnitude of its type: byte 127
     * has 3, short 32767 has 5, int 2147483647 has 10, long 9223372036854775807 has 19.
     */
    private static final int MAX_BYTE_DIGITS = 3;
    private static final int MAX_SHORT_DIGITS = 5;
    private static final int MAX_INT_DIGITS = 10;
    private static final int MAX_LONG_DIGITS = 19;

    private final short m_precision;
    private final short m_scale;

    public DecimalJDBCDataSink(IWarningListener listener,
            TypeMetadata metadata) {
        super(listener);

        m_precision = metadata.getPrecision();
        m_scale = metadata.getScale();

        // The checks require precision > 0 and 0 <= scale <= precision; anything else fails
        // construction with IllegalArgumentException.
        if (m_precision <= 0) {
            throw new IllegalArgumentException("Precision must be positive");
        }
        if (m_scale < 0) {
            throw new IllegalArgumentException("Scale must be non-negative");
        }
        if (m_scale > m_precision) {
            throw new IllegalArgumentException(
                    "Scale cannot be greater than precision");
        }
    }

    final protected int getPrecision() {
        return m_precision;
    }

    final protected int getScale() {
        return m_scale;
    }

    protected void setFromBigDecimal(BigDecimal val, String method)
            throws ErrorException, ConversionFailed {
        assert (val != null);

        BigDecimal scaledBd = NonTrivialJDBCConversions
                .checkPrecisionAndLimitScale(val, m_precision, m_scale,
                        getAndClearListener());

        // The switch reads the status left by the check above. There is no default branch, so any
        // other status reports nothing. If a handler returns normally, the scaled value is still
        // stored.
        switch (getListener().getStatus()) {
            case FRACTIONAL_TRUNCATION:
                onFractionalTruncation(val, m_scale, method);
                break;
            case OVERFLOW:
                onOverflow(val, method);
                break;
        }

        doSet(scaledBd);
    }

    @Override
    public void set(Object value) throws IncorrectTypeException,
            ConversionFailed, ErrorException {
        // A null value goes straight to doSet without any checks. BigInteger converts exactly.
        // Other Numbers go through toString, so a Double 0.1 becomes 0.1 rather than its full
        // binary expansion. Any non-Number is rejected.
        if (value == null) {
            doSet(null);
        } else if (value instanceof BigDecimal) {
            setFromBigDecimal((BigDecimal) value, "set");
        } else if (value instanceof BigInteger) {
            setFromBigDecimal(new BigDecimal((BigInteger) value), "set");
        } else if (value instanceof Number) {
            setFromBigDecimal(new BigDecimal(((Number) value).toString()),
                    "set");
        } else {
            throw new IncorrectTypeException();
        }
    }

    @Override
    public void setByte(byte x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        BigDecimal bd = BigDecimal.valueOf(x);
        // precision - scale is the number of integer digits the column holds. With precision 4 and
        // scale 2 there are 2 digits, fewer than 3, so 127 is checked and reported as overflow.
        // With precision 5 and scale 2 any byte fits, and setScale(2) turns 5 into 5.00 without
        // rounding.
        if (m_precision - m_scale < MAX_BYTE_DIGITS) {
            setFromBigDecimal(bd, "setByte");
        } else {
            doSet(bd.setScale(m_scale));
        }
    }

    @Override
    public void setShort(short x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        BigDecimal bd = BigDecimal.valueOf(x);
        // Same rule as setByte, with 5 digits needed for any short.
        if (m_precision - m_scale < MAX_SHORT_DIGITS) {
            setFromBigDecimal(bd, "setShort");
        } else {
            doSet(bd.setScale(m_scale));
        }
    }

    @Override
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed,
            SQLException, ErrorException {
        BigDecimal bd = BigDecimal.valueOf(x);
        // Same rule as setByte, with 10 digits needed for any int.
        if (m_precision - m_scale < MAX_INT_DIGITS) {
            setFromBigDecimal(bd, "setInt");
        } else {
            doSet(bd.setScale(m_scale));
        }
    }

    @Override
    public void setLong(long x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        BigDecimal bd = BigDecimal.valueOf(x);
        // Same rule as setByte, with 19 digits needed for any long.
        if (m_precision - m_scale < MAX_LONG_DIGITS) {
            setFromBigDecimal(bd, "setLong");
        } else {
            doSet(bd.setScale(m_scale));
        }
    }

    @Override
    public void setFloat(float x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        // The float widens to double before BigDecimal.valueOf, so 0.1f becomes
        // 0.10000000149011612 and then goes through the scale check.
        setFromBigDecimal(BigDecimal.valueOf(x), "setFloat");
    }

    @Override
    public void setDouble(double x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        setFromBigDecimal(BigDecimal.valueOf(x), "setDouble");
    }

    @Override
    public void setBigDecimal(BigDecimal x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        // A null BigDecimal is recorded as a NULL of JDBC type DECIMAL instead of going to
        // setFromBigDecimal, which asserts non-null.
        if (x == null) {
            setNull(Types.DECIMAL);
        } else {
            setFromBigDecimal(x, "setBigDecimal");
        }
    }

    @Override
    public void setString(String x) throws IncorrectTypeException,
            ConversionFailed, SQLException, ErrorException {
        if (x == null) {
            setNull(Types.CHAR);
        } else {
            BigDecimal bd;
            try {
                // Surrounding whitespace is trimmed, so " 12.5 " parses to 12.5. Unparseable text
                // becomes ConversionFailed, which wraps the NumberFormatException.
                bd = new BigDecimal(x.trim());
            } catch (NumberFormatException ex) {
                throw new ConversionFailed(ex);
            }
            setFromBigDecimal(bd, "setString");
        }
    }
}
