/*
 * Converts values handed to a float column sink into one Float and passes it to doSet, which a
 * subclass implements. The typed setters all lead to setFloat, which calls doSet. set(Object),
 * setBigDecimal and setString convert their input first, and null BigDecimal or String values go
 * through setNull.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class FloatJDBCDataSink extends NumberJDBCDataSink<Float>
{
    public FloatJDBCDataSink(IWarningListener listener)
    {
        super(listener);
    }

    /**
     * Accepts null, a Float, or any other Number; Integer 3 becomes 3.0f via floatValue. Any other
     * type, a String included, raises IncorrectTypeException, because text is handled only by
     * setString.
     */
    @Override
    public void set(Object value) throws IncorrectTypeException, ErrorException
    {
        try
        {
            if (value == null || value instanceof Float)
            {
                doSet((Float)value);
            }
            else if (value instanceof Number)
            {
                doSet(((Number)value).floatValue());
            }
            else
            {
                throw new IncorrectTypeException();
            }
        }
        catch (ConversionFailed ex)
        {
            // set's signature does not allow ConversionFailed, so one thrown by doSet leaves here
            // as an unchecked exception.
            throw new RuntimeException("Should never happen!", ex);
        }
    }

    @Override
    public void setByte(byte x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setFloat(x);
    }

    @Override
    public void setShort(short x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setFloat(x);
    }

    @Override
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setFloat(x);
    }

    /**
     * A long converts to the nearest float, so 16777217 arrives as 16777216.0f.
     */
    @Override
    public void setLong(long x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setFloat(x);
    }

    @Override
    public void setFloat(float x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        doSet(x);
    }

    /**
     * The cast rounds to float precision and turns magnitudes beyond Float.MAX_VALUE into
     * infinity, so 1e40 is stored as Float.POSITIVE_INFINITY.
     */
    @Override
    public void setDouble(double x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setFloat((float)x);
    }

    @Override
    public void setBigDecimal(BigDecimal value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (null == value)
        {
            setNull(java.sql.Types.DECIMAL);
        }
        else
        {
            // floatValue rounds once; widening that float to double and casting it back in
            // setDouble leaves it unchanged, so BigDecimal 1.1 arrives as 1.1f.
            setDouble(value.floatValue());
        }
    }

    @Override
    public void setString(String x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (null == x)
        {
            setNull(java.sql.Types.CHAR);
        }
        else
        {
            try
            {
                // Whitespace is trimmed before parsing, so " 2.5 " gives 2.5f, while "abc" throws
                // NumberFormatException, which is reported as ConversionFailed.
                setFloat(Float.parseFloat(x.trim()));
            }
            catch (NumberFormatException ex)
            {
                throw new ConversionFailed(ex);
            }
        }
    }
}
