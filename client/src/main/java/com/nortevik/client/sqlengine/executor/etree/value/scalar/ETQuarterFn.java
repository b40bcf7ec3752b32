package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.List;

/**
 * Scalar function that extracts the quarter of the year from a date value
 */
public final class ETQuarterFn extends ETScalarFn
{
    /**
     * Construct an ET node for QUARTER function.
     * 
     * @param resultColumn IColumn instance describing the column that this
     *        function creates
     * @param argETs The function's argument ET
     * @param argumentColumns List of IColumn instances describing data columns
     *        (both table and value)returned by this ET's arguments
     */
    public ETQuarterFn(IColumn resultColumn, List<ETValueExpr> argETs,
        List<IColumn> argumentColumns) throws ErrorException
    {
        super(resultColumn, argETs, argumentColumns);

        // We should have one argument
        if (1 != argETs.size() || 1 != argumentColumns.size())
        {
            throw new IllegalArgumentException("Invalid Number of arguments for QUARTER scalar function.");
        }

        // And it's a date value
        if (Types.DATE != argumentColumns.get(0).getTypeMetadata().getType())
        {
            throw new IllegalArgumentException();
        }
    }

    //==========================================================
    // ET components
    //==========================================================

    /**
     * {@inheritDoc}
     */
    public String getLogString()
    {
        return "ETQuarterFn";
    }

    //==========================================================
    // Execution logic
    //==========================================================

    /**
     * {@inheritDoc}
     */
    public boolean retrieveData(ETDataRequest request)
        throws ErrorException
    {
        // Get the argument data
        ISqlDataWrapper dataGetter = getArgumentData(0);

        // A NULL input yields NULL, and the month is never read.
        if (dataGetter.isNull())
        {
            // Return NULL if the argument is NULL
            request.getData().setNull();
        }
        else
        {
            // Extract the quarter from the date
            int quarter = 1 + (dataGetter.getDate().getMonth() / 3);
            // The formula needs a zero-based month from 0 to 11. Months 0 to 2 give 1, 3 to 5 give
            // 2, and 11 gives 4, whereas a one-based December (12) would give 5.
            assert ( 1 <= quarter && quarter <= 4 );
            request.getData().setSmallInt(quarter);
        }

        // The whole result is written in this one call.
        return false;    // no more data
    }
}
