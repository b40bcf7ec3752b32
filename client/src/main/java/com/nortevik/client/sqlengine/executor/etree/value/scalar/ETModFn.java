package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.conv.ConversionResult;
import com.nortevik.client.support.conv.ExactNumConverter;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.util.List;

/**
 * This class implements the MOD numeric scalar function.
 * 
 * Implicit Parameters:
 *    i) 2 argument ETs, both must result in any numeric type
 *    ii) The types of both argument ETs must be the same
 * 
 * Explicit Parameters:
 *    i) The number to be divided.
 *    ii) The number to use as a divisor.
 */
public final class ETModFn extends ETScalarFn {

	//==========================================================
	// Constructor
	//==========================================================

	/**
	 * Construct an ET node for MOD scalar function.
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
	public ETModFn(
            IColumn resultColumn,
            List<ETValueExpr> argETs,
            List<IColumn> argumentColumns) throws ErrorException {
        super(resultColumn, argETs, argumentColumns);
        
        // Assertions only run with -ea, so otherwise these rules go unchecked. Both arguments must
        // share the result's numeric type because retrieveData reads both operands with the
        // accessor chosen by that one type.
        assert(2 == argETs.size() && 2 == argumentColumns.size());
        assert(resultColumn.getTypeMetadata().getType() == argumentColumns.get(0).getTypeMetadata().getType());
        assert(TypeUtilities.isNumberType(resultColumn.getTypeMetadata().getType()));
        assert(resultColumn.getTypeMetadata().getType() == argumentColumns.get(1).getTypeMetadata().getType());
        
        m_type = resultColumn.getTypeMetadata().getType();
	}

	//==========================================================
	// ET components
	//==========================================================

    /**
     * {@inheritDoc}
     */
    public String getLogString()
    {
        return "ETModFn";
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
        // Get the argument data in the form we need for the calculation.
        ISqlDataWrapper num0DataGetter = getArgumentData(0);
        // A NULL dividend yields NULL without reading the divisor, so a zero divisor is never
        // reported when the dividend is NULL.
        if (num0DataGetter.isNull())
        {
            request.getData().setNull();
            return false;    // no more data
        }

        ISqlDataWrapper num1DataGetter = getArgumentData(1);
        if (num1DataGetter.isNull())
        {
            // Return NULL if arg2 is NULL.
            request.getData().setNull();
            return false;    // no more data
        }
        
        // Calculate result and put in result container.
        switch (m_type)
        {
            case Types.TINYINT:
                request.getData().setTinyInt(
                    (short)mod(num0DataGetter.getTinyInt(), num1DataGetter.getTinyInt())
                );
                break;

            case Types.SMALLINT:
                request.getData().setSmallInt(
                    mod(num0DataGetter.getSmallInt(), num1DataGetter.getSmallInt())
                );
                break;

            case Types.INTEGER:
                request.getData().setInteger(
                    mod(num0DataGetter.getInteger(), num1DataGetter.getInteger())
                );
                break;

            case Types.BIGINT:
                BigInteger bigInt0 = num0DataGetter.getBigInt();
                BigInteger bigInt1 = num1DataGetter.getBigInt();

                // Raise the SQL division-by-zero error instead of BigInteger's ArithmeticException.
                if (bigInt1.equals(BigInteger.ZERO))
                {
                    throw SQLEngineExceptionFactory.divByZeroException();
                }

                // Java's remainder() returns a negative value if the dividend is negative as in
                // dividend % divisor(N). So the behavior of the remainder function matches the SQL mod behavior. 
                BigInteger result = bigInt0.remainder(bigInt1);
    
                // For example, -7 mod 3 gives -1 and 7 mod -3 gives 1, so the sign follows the
                // dividend.
                request.getData().setBigInt(result);
                break;
				
		    case Types.REAL:
				request.getData().setReal(
		            (float)mod(num0DataGetter.getReal(), num1DataGetter.getReal())
		            );
				break;
                
            case Types.DECIMAL:
            case Types.NUMERIC:
                // Check if the divisor is zero, and if not, call remainder().
                BigDecimal num0 = num0DataGetter.getExactNumber();
                BigDecimal num1 = num1DataGetter.getExactNumber();
                // compareTo is used rather than equals because BigDecimal.equals also compares
                // scale. With equals, 0.00 would not match ZERO and would reach remainder(), which
                // throws ArithmeticException.
                if (0 == num1.compareTo(BigDecimal.ZERO)) 
                {
                    throw SQLEngineExceptionFactory.divByZeroException();
                }
                TypeMetadata typeMetadata = getResultMetadata().getTypeMetadata();
                ConversionResult cr = new ConversionResult();
                // The remainder is fitted to the result column's precision and scale, and the
                // conversion outcome is recorded in cr.
                BigDecimal exactNumResult = ExactNumConverter.setPrecScale(num0.remainder(num1), 
                                                                           typeMetadata.getPrecision(),
                                                                           typeMetadata.getScale(), 
                                                                           cr);

                request.getData().setExactNumber(exactNumResult);
                break;

            case Types.FLOAT:
            case Types.DOUBLE:
            // FLOAT, DOUBLE and any type not listed above all take the double path.
            default:
                request.getData().setDouble(
		            mod(num0DataGetter.getDouble(), num1DataGetter.getDouble())
		            );
                break;
        }

        return false;    // no more data
    }

    //==========================================================
    // ETModFn data members
    //==========================================================

    /** Type of operands */
    private final int m_type;

    //==========================================================
    // Private methods
    //==========================================================

    /** Calculate num0 mod num1 */
    private static int mod(int num0, int num1)
        throws ErrorException
    {
    	// Java throws ArithmeticException on integer division by zero, so this raises the SQL
    	// error instead. Integer.MIN_VALUE % -1 gives 0 without error.
    	if (0 == num1)
        {
            throw SQLEngineExceptionFactory.divByZeroException();
        }

        return (num0 % num1);
    }

    /** Calculate num0 mod num1 */
    private static long mod(long num0, long num1)
        throws ErrorException
    {
        // The rules match the int version: a zero divisor raises the SQL error, and Long.MIN_VALUE
        // % -1 gives 0.
        if (0 == num1)
        {
            throw SQLEngineExceptionFactory.divByZeroException();
        }

        return (num0 % num1);
    }

    /** Calculate num0 mod num1 */
    private static double mod(double num0, double num1)
        throws ErrorException
    {
        // Floating-point % by zero returns NaN rather than throwing, so without this check MOD(x,
        // 0) would quietly yield NaN. The test also matches -0.0, while a NaN divisor passes it
        // and gives NaN.
        if (0 == num1)
        {
            throw SQLEngineExceptionFactory.divByZeroException();
        }

        return (num0 % num1);
    }
}
