/*
 * Writes year-month interval values into a sink that is fixed at construction to one of three
 * interval SQL types and a leading field precision. set and setString both produce a DSIMonthSpan
 * fitted to that type and precision. handleConversionResult then reports truncation or overflow
 * from the listener status, and only after that is the result handed to the abstract doSet. NULLs
 * go to doSet directly, and setNull limits which type codes may carry them.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.utilities.future.IntervalConverter;
import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.dataengine.utilities.DSIMonthSpan;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.SQLException;

public abstract class MonthSpanJDBCDataSink extends ConvertingJDBCDataSink
{
    /**
     * Both fields are assigned once in the constructor and used by every conversion, so one
     * instance serves a single target interval type.
     */
    private final int m_sqlType;
    private final int m_leadingFieldPrecision;

    public MonthSpanJDBCDataSink(IWarningListener listener, TypeMetadata targetType)
    {
        super(listener);
        m_sqlType = targetType.getType();

        // Any other type code, such as Types.INTEGER, throws IllegalArgumentException and no sink
        // is built.
        switch (m_sqlType)
        {
            case 101: // SQL_INTERVAL_YEAR
            case 102: // SQL_INTERVAL_MONTH
            case 107: // SQL_INTERVAL_YEAR_TO_MONTH
                m_leadingFieldPrecision = targetType.getIntervalPrecision();
                // The precision is checked to be 1 to 9 only when assertions are enabled;
                // otherwise any value is kept.
                assert m_leadingFieldPrecision > 0 && m_leadingFieldPrecision <= 9;
                break;

            default:
                throw new IllegalArgumentException("Unexpected SQL type " + m_sqlType);
        }
    }

    @Override
    protected IntervalConverter getIntervalConverter()
    {
        return IntervalConverter.INSTANCE;
    }

    protected final int getSqlType()
    {
        return m_sqlType;
    }

    protected final int getLeadingFieldPrecision()
    {
        return m_leadingFieldPrecision;
    }

    protected final void handleConversionResult(Object input, String functionName)
        throws ConversionFailed
    {
        // Only FRACTIONAL_TRUNCATION and OVERFLOW produce a notice, which names the original input
        // and the calling method. Other statuses return without action.
        switch (getListener().getStatus())
        {
            case FRACTIONAL_TRUNCATION:
            {
                onFractionalTruncation(input, 0, functionName);
                break;
            }

            case OVERFLOW:
            {
                onOverflow(input, functionName);
                break;
            }
        }
    }

    protected abstract void doSet(DSIMonthSpan value) throws ErrorException, ConversionFailed;

    @Override
    public void set(Object value)
        throws IncorrectTypeException, ErrorException, ConversionFailed
    {
        if (null == value)
        {
            doSet(null);
        }
        else if (value instanceof DSIMonthSpan)
        {
            DSIMonthSpan monthSpan = (DSIMonthSpan)value;
            // normalize gets the sink's type and precision and the listener from
            // getAndClearListener, whose status handleConversionResult reads next. If that check
            // throws ConversionFailed, doSet is never reached.
            DSIMonthSpan output = getIntervalConverter().normalize(
                monthSpan, m_sqlType, m_leadingFieldPrecision, getWarningListener(), getAndClearListener());

            handleConversionResult(value, "set");

            doSet(output);
        }
        else
        {
            throw new IncorrectTypeException();
        }
    }

    @Override
    public void setNull(int nullType)
        throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Character, interval, NULL and object codes accept NULL. Any other code, SQL_GUID
        // included, raises IncorrectTypeException.
        switch (nullType)
        {
            case -10: // SQL_WLONGVARCHAR
            case java.sql.Types.NVARCHAR:
            case -8: // SQL_WCHAR
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.NULL:
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
            case 101: // SQL_INTERVAL_YEAR
            case 102: // SQL_INTERVAL_MONTH
            case 107: // SQL_INTERVAL_YEAR_TO_MONTH
            case java.sql.Types.JAVA_OBJECT:
                doSet(null);
                return;

            default:
                throw new IncorrectTypeException();
        }
    }

    @Override
    public void setString(String x)
        throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (null == x)
        {
            // CHAR is accepted by setNull, so a null string ends in doSet(null).
            setNull(java.sql.Types.CHAR);
        }
        else
        {
            // The text is parsed against this sink's interval type and precision. The status it
            // leaves is checked before doSet, so if that check throws, nothing is stored.
            DSIMonthSpan output = NonTrivialJDBCConversions.stringToMonthSpan(x, m_sqlType, getIntervalConverter(), m_leadingFieldPrecision, getWarningListener(), getAndClearListener());

            handleConversionResult(x, "setString");

            doSet(output);
        }
    }
}
