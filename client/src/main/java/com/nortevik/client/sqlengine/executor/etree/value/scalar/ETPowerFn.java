package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.List;

/**
 * This class implements the POWER scalar function, which takes a numeric value
 * and an integer value and raises the first value to the power of the second.
 * 
 * Implicit Parameters:
 *    i) 2 argument ETs.  1st is numeric type.  2nd is any integer type.
 *    ii) The result type is DOUBLE.
 * 
 * Explicit Parameters:
 *    i) 1st argument ET's result cast to a DOUBLE
 *    ii) 2nd argument ET's result cast to an INTEGER
 *    ii) 1st argument ET's result to the power of the 2nd.
 */
public final class ETPowerFn extends ETScalarFn
{
	//==========================================================
	// Constructor
	//==========================================================

	/**
	 * Construct an ET node for POWER scalar function.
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
	public ETPowerFn(
            IColumn resultColumn,
            List<ETValueExpr> argETs,
            List<IColumn> argumentColumns) throws ErrorException {
        super(resultColumn, argETs, argumentColumns);

        // These checks run only with assertions enabled. The base must already be DOUBLE and the
        // exponent an integer type before this node is built.
        assert (2 == argETs.size() && 2 == argumentColumns.size());
        assert (Types.DOUBLE == argumentColumns.get(0)
                .getTypeMetadata().getType());
        assert (argumentColumns.get(1).getTypeMetadata()
                .isIntegerType());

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
        return "ETPowerFn";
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
        ISqlDataWrapper numDataGetter = getArgumentData(0);
        // A NULL base or exponent gives NULL. When the base is NULL, the exponent is never read.
        if (numDataGetter.isNull())
        {
            request.getData().setNull();
            return false;    // no more data
        }

        ISqlDataWrapper powDataGetter = getArgumentData(1);
        if (powDataGetter.isNull())
        {
            // Return NULL if arg2 is NULL.
            request.getData().setNull();
            return false;    // no more data
        }

        double num = numDataGetter.getDouble();
        // The exponent is read as a long and widened for Math.pow. For example, POWER(2, -1) =
        // 0.5, POWER(-2, 3) = -8 and POWER(0, -1) = Infinity.
        long pow = powDataGetter.getInteger();
        
        // Calculate result and put in result container.
        request.getData().setDouble(Math.pow(num, pow));

        // A numeric result is delivered in a single call, so there is never more data.
        return false;    // no more data
    }
}
