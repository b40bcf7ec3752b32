package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.aeprocessor.AEUtils;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.conversions.ConversionUtil;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.conv.ConversionResult;
import com.nortevik.client.support.conv.ExactNumConverter;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;

/**
 * This scalar function truncates the first argument to the number of decimal
 * places given by the second argument. A negative second argument truncates
 * digits to the left of the decimal point. Truncation always goes towards 0.
 * 
 */
public class ETTruncateFn extends ETScalarFn
{

	/*
	 * @param[in] resultColumn The column metadata
	 * @param[in] children As described by the parent class
	 */
    public ETTruncateFn (IColumn resultColumn, List<ETValueExpr> children,
                                                 List<IColumn> childColumns)
                                                 throws ErrorException
    {
        super(resultColumn, children, childColumns);
        
        assert (AEUtils.isTypeNumeric(resultColumn.getTypeMetadata().getType()));
        assert (2 == this.getNumChildren());
        assert (AEUtils.isTypeNumeric(childColumns.get(0).getTypeMetadata().getType()));
        assert (childColumns.get(0).getTypeMetadata().getType()
                == resultColumn.getTypeMetadata().getType());
        assert (java.sql.Types.INTEGER == childColumns.get(1).getTypeMetadata().getType());
    }

    /*
     * @see ETScalarFn#retrieveData
     */
    @Override
    public boolean retrieveData (ETDataRequest dataRequest) throws ErrorException
    {
        // Each call produces the whole value, so this node never reports more data.
        boolean moreData = false;

        ISqlDataWrapper leftData = this.getArgumentData(0);
        
        if (leftData.isNull())
        {
            dataRequest.getData().setNull();
            return moreData;
        }
                
        // The second argument is only fetched once the first is known to be non-null.
        ISqlDataWrapper rightData = this.getArgumentData(1);
        
        if (rightData.isNull())
        {
            dataRequest.getData().setNull();
            return moreData;
        }
        
        long digits = rightData.getInteger();
        
        // Every branch below casts digits to short. Without this check, a value such as 40000
        // would wrap to a negative digit count.
        if (digits > Short.MAX_VALUE ||	digits < Short.MIN_VALUE)
        {
        	// the digit count must fit into a short
    		throw SQLEngineExceptionFactory.invalidScalarFunctionDataException(
                                               "TRUNCATE", 2);
        }

        switch (leftData.getType())
        {
            case java.sql.Types.BIGINT:
            {
            	BigInteger leftBigInt = leftData.getBigInt();
            	
            	// A non-negative digit count leaves an integer unchanged. Only negative counts
            	// zero out low-order digits.
            	if (digits < 0)
            	{
            		// A long has at most 19 digits. Truncating 20 or more places to the left
            		// therefore always gives 0, and this skips computing a huge power of ten.
            		if (-digits < 20)
            			leftBigInt = truncate(leftBigInt, (short) digits);
            		else
            			leftBigInt = BigInteger.ZERO;
            	}
            	
                dataRequest.getData().setBigInt(leftBigInt);
                break;
            }
            case java.sql.Types.DECIMAL:
            case java.sql.Types.NUMERIC:
            {
                BigDecimal result = truncate(leftData.getExactNumber(), (short) digits);
                dataRequest.getData().setExactNumber(result);
                break;
            }
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
            {
            	// new BigDecimal(double) takes the exact binary value, so 0.1 is truncated as
            	// 0.1000000000000000055... rather than as 0.1.
            	BigDecimal result = truncate(new BigDecimal(leftData.getDouble()), (short) digits);
                dataRequest.getData().setDouble(result.doubleValue());
                break;
            }
            case java.sql.Types.REAL:
            {
            	BigDecimal result = truncate(new BigDecimal(leftData.getReal()), (short) digits);
                dataRequest.getData().setReal((float)result.doubleValue());
                break;
            }
            case java.sql.Types.TINYINT:
            {
            	short leftShort = leftData.getTinyInt();
            	
            	// The result is stored back into the same narrow type. Truncating toward zero can
            	// only shrink the magnitude, so the value still fits.
            	if (digits < 0)
            		leftShort = truncate(BigInteger.valueOf(leftShort), (short) digits).shortValue();
            	
                dataRequest.getData().setTinyInt(leftShort);
                break;
            }
            case java.sql.Types.SMALLINT:
            {
            	int leftInt = leftData.getSmallInt();
            	
            	if (digits < 0)
            		leftInt = truncate(BigInteger.valueOf(leftInt), (short) digits).intValue();
            	
                dataRequest.getData().setSmallInt(leftInt);
                break;
            }
            case java.sql.Types.INTEGER:
            {
            	long leftInt = leftData.getInteger();
            	
            	if (digits < 0)
            	{
            		// An int has at most 10 digits (2147483647). Ten or more places to the left
            		// always leave 0.
            		if (-digits < 10)
            			leftInt = truncate(BigInteger.valueOf(leftInt), (short) digits).longValue();
            		else
            			leftInt = 0;
            	}
            	
                dataRequest.getData().setInteger(leftInt);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid data type to " +
                        "TRUNCATE scalar: " + this.getArgumentData(0).getType());
            }
        }
        
        return moreData;
    }
    
    /*
     * @param bigInt The BigInteger value
     * @param digits The truncation digits
     * @return The truncated value
     */    
    private BigInteger truncate(BigInteger bigInt, short digits)
    {
    	// remainder takes the sign of the dividend, so subtracting it always moves toward zero.
    	// For example, -1234 with digits -2 has remainder -34 and gives -1200.
    	if (digits < 0)
    	{
    		BigInteger divisor = BigInteger.TEN.pow(-digits);
    		BigInteger remainder = bigInt.remainder(divisor);
    		bigInt = bigInt.subtract(remainder);
    	}

    	return bigInt;
    }
    
    /*
     * @param bigDec The BigDecimal value
     * @param scale The desired result scale
     * @return The truncated value
     */    
    private BigDecimal truncate(BigDecimal bigDec, short scale) throws ErrorException
    {
    	int roundDecNeg = 0; // assume we do not need to round in a negative fashion
    	
    	if (0 > scale)
    	{
    		// The negative digit count is applied at the end by re-reading the second argument,
    		// because scale is reset here. For example, 1234 then goes through setScale(-2, DOWN),
    		// giving 1.2E+3, which is 1200.
    		roundDecNeg = 1;
    		
    		// allow enough decimal places for the rounding that we want to do later
    		scale = 0;
    	}
    	

    	// the new precision
    	IColumn srcCol = getInputMetadata(0);
    	// Precision comes from the argument's column type, not from the value: integer digits plus
    	// the kept scale. For example, DECIMAL(10,4) truncated to 2 places gives 10 - 4 + 2 = 8.
    	int prec = srcCol.getTypeMetadata().getPrecision() -
    			   srcCol.getTypeMetadata().getScale() + scale;

    	// A large positive digit count can push the precision past Short.MAX_VALUE, and the cast
    	// below would then wrap.
    	if (0 > prec || prec > Short.MAX_VALUE)
    	{
        	// the precision must fit into a short
    		throw SQLEngineExceptionFactory.invalidScalarFunctionDataException(
                                            "TRUNCATE", 2);
    	}

    	// handle rounding and warnings down in the converter method
    	ConversionResult cr = new ConversionResult();
    	BigDecimal bigDecRounded = ExactNumConverter.setPrecScale(bigDec,
								  (short)prec, scale, cr);
    	
    	// only errors from the conversion are reported, warnings are ignored
    	ConversionUtil.checkForErrorOnly(cr, false,-1,-1);

    	// need to do rounding in a negative fashion
    	if (0 != roundDecNeg)
    	{
    		// round DOWN because truncate always goes toward zero
    		bigDecRounded = bigDecRounded.setScale((int)getArgumentData(1).getInteger(),
    				RoundingMode.DOWN);
    	}

    	return bigDecRounded;
    }
}
