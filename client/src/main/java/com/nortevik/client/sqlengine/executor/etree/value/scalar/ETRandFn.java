package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.List;
import java.util.Random;

/**
 * This class implements the RAND scalar function, which takes a value to use as
 * a seed and returns the first number in a random sequence of numbers generated
 * from the given seed.
 *
 * Implicit Parameters: i) 1 ET argument ET that must be an integer type ii) The
 * result type is DOUBLE.
 *
 * Explicit Parameters: i) seed value
 */
public final class ETRandFn extends ETScalarFn
{
    //==========================================================
    // Constructor
    //==========================================================

    /**
     * Construct an ET node for RAND scalar function.
     *
     * @param resultColumn
     *            IColumn instance describing the column that this function
     *            creates
     * @param argETs
     *            The function's argument ETs
     * @param argumentColumns
     *            List of IColumn instances describing data columns (both table
     *            and value) returned by this ET's arguments
     */
    public ETRandFn(IColumn resultColumn, List<ETValueExpr> argETs,
                    List<IColumn> argumentColumns) throws ErrorException
    {
        super(resultColumn, argETs, argumentColumns);

        assert (1 == argETs.size() && 1 == argumentColumns.size());
        assert (Types.DOUBLE == resultColumn.getTypeMetadata().getType());
    }

    //==========================================================
    // ET components
    //==========================================================

    /**
     * {@inheritDoc}
     */
    public String getLogString()
    {
        return "ETRandFn";
    }

    //==========================================================
    // Execution logic
    //==========================================================

    /**
     * {@inheritDoc}
     */
    public boolean retrieveData(ETDataRequest request) throws ErrorException
    {
        // Get the argument data in the form we need for the calculation.
        ISqlDataWrapper dataGetter = getArgumentData(0);

        // There is no seed to use, so a NULL argument yields NULL.
        if (dataGetter.isNull())
        {
            // Return NULL if the argument is NULL since we don't have a seed.
            request.getData().setNull();
        }
        else
        {
            // Get the random seed and use it to generate a random number.
            long seed = dataGetter.getInteger();
            // A fresh Random is built on every call, so the same seed always gives the same value.
            // That value is the first draw of the sequence and lies in [0.0, 1.0).
            Random random = new Random(seed);
            request.getData().setDouble(random.nextDouble());
        }

        // The whole double is delivered at once, so no further calls are needed.
        return false;    // no more data
    }
}
