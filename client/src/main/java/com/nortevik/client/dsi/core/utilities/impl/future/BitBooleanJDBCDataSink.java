/*
 * Accepts values for a BIT or BOOLEAN target and turns each into a Boolean before handing it to
 * doSet. Numbers of any primitive width, BigDecimal values and Number objects map to true when
 * nonzero. Strings are mapped by stringToBoolean, and null goes through as a null Boolean. Every
 * typed setter ends in setBoolean or setNull, and set calls doSet directly, so doSet is the single
 * point where subclasses store the result.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

public abstract class BitBooleanJDBCDataSink extends ConvertingJDBCDataSink {

    public BitBooleanJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    /**
     * Receives true, false, or null for SQL NULL.
     */
    protected abstract void doSet(Boolean value) throws ErrorException;

    @Override
    public void set(Object value) throws IncorrectTypeException, ErrorException {
        // Boolean and null are passed as they are; casting null yields a null Boolean.
        if (value == null || value instanceof Boolean) {
            doSet((Boolean)value);
        } else {
            if (value instanceof Number) {
                Number valueNumber = (Number)value;
                // Any Number is tested through doubleValue: for example, Integer 5 gives true,
                // Double 0.0 and -0.0 give false, and NaN, which never equals 0, gives true.
                doSet(valueNumber.doubleValue() != 0);
            } else {
                throw new IncorrectTypeException();
            }
        }
    }

    public void setNull(int sqlType) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // A null may be declared for the numeric, character, BIT, BOOLEAN, NULL and JAVA_OBJECT
        // types listed; anything else, such as DATE, throws IncorrectTypeException.
        switch (sqlType) {
            case -10:
            case Types.NVARCHAR:
            case -8:
            case Types.NULL:
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.JAVA_OBJECT:
                doSet(null);
                break;
            default:
                throw new IncorrectTypeException();
        }
    }

    @Override
    public void setBoolean(boolean value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        doSet(value);
    }

    @Override
    public void setByte(byte value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // Nonzero means true: 2 gives true and 0 gives false, with no range check.
        setBoolean(value != 0);
    }

    @Override
    public void setShort(short value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        setBoolean(value != 0);
    }

    @Override
    public void setInt(int value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        setBoolean(value != 0);
    }

    @Override
    public void setLong(long value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        setBoolean(value != 0);
    }

    @Override
    public void setFloat(float value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // In the float comparison, 0.5f gives true, -0.0f equals 0 and gives false, and NaN gives
        // true.
        setBoolean(value != 0);
    }

    @Override
    public void setDouble(double value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        setBoolean(value != 0);
    }

    @Override
    public void setBigDecimal(BigDecimal value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // A null BigDecimal is treated as SQL NULL through setNull(DECIMAL), which is in the
        // accepted list.
        if (value == null) {
            setNull(Types.DECIMAL);
        } else {
            // compareTo ignores scale, so 0.00 counts as zero
            setBoolean(value.compareTo(BigDecimal.ZERO) != 0);
        }
    }

    @Override
    public void setString(String value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        if (value == null) {
            // Null strings take the CHAR path to setNull; non-null text is mapped by
            // stringToBoolean, and any exception that call throws reaches the caller.
            setNull(Types.CHAR);
        } else {
            setBoolean(NonTrivialJDBCConversions.stringToBoolean(value));
        }
    }
}
