/*
 * Reads year-month interval values through the abstract get, for a source fixed at construction to
 * one of three interval SQL types and a leading field precision. getString formats the value using
 * that type and precision. supportsConversionToRegisteredType lists the output parameter types the
 * value may be registered as.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.core.utilities.future.IntervalConverter;
import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.nortevik.client.dsi.dataengine.utilities.DSIMonthSpan;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.SQLException;

public abstract class MonthSpanJDBCDataSource extends ConvertingJDBCDataSource
{
    private final int m_sqlType;
    private final int m_leadingFieldPrecision;

    public MonthSpanJDBCDataSource(IWarningListener listener, TypeMetadata sourceType)
    {
        super(listener);

        m_sqlType = sourceType.getType();

        // Other type codes throw IllegalArgumentException, and the precision is checked to be 1 to
        // 9 only when assertions are enabled.
        switch (m_sqlType)
        {
            case 101: // SQL_INTERVAL_YEAR
            case 102: // SQL_INTERVAL_MONTH
            case 107: // SQL_INTERVAL_YEAR_TO_MONTH
                m_leadingFieldPrecision = sourceType.getIntervalPrecision();
                assert m_leadingFieldPrecision > 0 && m_leadingFieldPrecision <= 9;
                break;

            default:
                throw new IllegalArgumentException("Unexpected SQL type " + m_sqlType);
        }
    }

    /**
     * Returns the shared IntervalConverter.INSTANCE. getString passes it to the formatter, so a
     * subclass that overrides this changes how text is produced.
     */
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

    @Override
    public abstract DSIMonthSpan get() throws ErrorException;

    @Override
    public String getString()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        DSIMonthSpan value = get();
        // The stored type and precision decide the text layout, and NULL stays null instead of
        // being formatted.
        return (null == value) ? null : NonTrivialJDBCConversions.monthSpanToString(value, m_sqlType, getIntervalConverter(), m_leadingFieldPrecision);
    }

    @Override
    protected boolean supportsConversionToRegisteredType(
        IJDBCExecution.OutputParameterRegistration parameterInfo)
    {
        int paramType = getSqlTypeFromRegistration(parameterInfo);
        // Each of the three year-month interval types is accepted, whichever one this source
        // holds, and so is JAVA_OBJECT. Other types are accepted only if isCharType returns true
        // for them.
        switch (paramType)
        {
            case 101: // SQL_INTERVAL_YEAR
            case 102: // SQL_INTERVAL_MONTH
            case 107: // SQL_INTERVAL_YEAR_TO_MONTH
            case java.sql.Types.JAVA_OBJECT:
                return true;

            default:
                return isCharType(paramType);
        }
    }
}
