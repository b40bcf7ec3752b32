/*
 * Reads a float column through the abstract getFloat and derives the other JDBC getters from it.
 * NULL is signalled by getFloat returning 0 while wasNull() is true, and the object-returning
 * getters turn that back into null. The narrowing integer getters convert through a shared
 * converter that reports on the listener. handleConversionResult then reads that status and raises
 * the matching truncation or overflow notice.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class FloatJDBCDataSource extends NumericJDBCDataSource
{
    public FloatJDBCDataSource(IWarningListener listener)
    {
        super(listener);
    }

    /**
     * Only FRACTIONAL_TRUNCATION and OVERFLOW trigger a callback, and any other status returns
     * without action. functionName names the calling getter in the notice.
     */
    protected final void handleConversionResult(float in, String functionName) throws ConversionFailed
    {
        switch (getListener().getStatus())
        {
            case FRACTIONAL_TRUNCATION:
            {
                onFractionalTruncation(in, 0, functionName);
                break;
            }

            case OVERFLOW:
            {
                onOverflow(in, functionName);
                break;
            }
        }
    }

    //----------------------------------------------------------------------------------------
    // Conversions from float to object types can be handled generically.
    //----------------------------------------------------------------------------------------

    @Override
    public Float get() throws ErrorException
    {
        try
        {
            float value = getFloat();
            // wasNull() is consulted only when the value is 0, the value a NULL read produces. A
            // real 0.0f with wasNull() false is returned as 0.0f.
            return (value == 0 && wasNull()) ? null : value;
        }
        catch (Exception e)
        {
            // Any failure, checked or not, leaves get as a RuntimeException that wraps the cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getString()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        float value = getFloat();
        return (value == 0 && wasNull()) ? null : Float.toString(value);
    }

    //----------------------------------------------------------------------------------------
    // Conversions from float to numeric types can be handled generically.
    //----------------------------------------------------------------------------------------

    @Override
    public boolean getBoolean()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Any nonzero value gives true, NaN included since NaN != 0. NULL reads as 0 and so gives
        // false.
        return getFloat() != 0;
    }

    @Override
    public byte getByte()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        float start = getFloat();
        // The float is widened to double for the converter, which records its outcome on the
        // listener it is given. handleConversionResult reads that status afterwards, so it must
        // run after the conversion.
        byte result = NonTrivialJDBCConversions.DoubleConverter.toByte(start, getAndClearListener());

        handleConversionResult(start, "getByte");

        return result;
    }

    @Override
    public short getShort()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        float start = getFloat();
        short result = NonTrivialJDBCConversions.DoubleConverter.toShort(start, getAndClearListener());

        handleConversionResult(start, "getShort");

        return result;
    }

    @Override
    public int getInt()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        float start = getFloat();
        int result = NonTrivialJDBCConversions.DoubleConverter.toInt(start, getAndClearListener());

        handleConversionResult(start, "getInt");

        return result;
    }

    @Override
    public long getLong()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        float start = getFloat();
        long result = NonTrivialJDBCConversions.DoubleConverter.toLong(start, getAndClearListener());

        handleConversionResult(start, "getLong");

        return result;
    }

    /**
     * Implementations must set the wasNull flag on every call and return 0 for NULL. get,
     * getString and getBigDecimal recognise NULL only as 0 with wasNull() true.
     */
    @Override
    public abstract float getFloat()
        throws ErrorException, SQLException;

    @Override
    public double getDouble()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Widening is exact but exposes float rounding: 0.1f returns 0.10000000149011612.
        return getFloat();
    }

    @Override
    public BigDecimal getBigDecimal()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        float value = getFloat();
        // Building from Float.toString keeps the short decimal form, so 0.1f becomes BigDecimal
        // 0.1 rather than its full binary expansion.
        return (value == 0 && wasNull()) ? null : new BigDecimal(Float.toString(value));
    }


}
