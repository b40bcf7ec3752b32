package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.List;

/**
 * The EXP() scalar function.
 * <p>
 * Based on Java's {@link java.lang.Math#exp(double)} method, the following are the requirements 
 * from this class:
 * <ol>
 *  <li>If the argument is NaN, the result is NaN.</li>
 *  <li>If the argument is positive infinity, then the result is positive infinity.</li>
 *  <li>If the argument is negative infinity, then the result is positive zero.</li>
 * </ol>
 * 
 */
public final class ETExpFn extends ETScalarFn {

    /**
     * Constructs an ETExpFn scalar function node.
     * 
     * @param resultMetadata The metadata describing the result column.
     * @param argExprs The arguments of the function.
     * @param argMetadata Metadata describing each argument.
     * @throws ErrorException
     */
    public ETExpFn(IColumn resultMetadata, List<ETValueExpr> argExprs, 
        List<IColumn> argMetadata) throws ErrorException {   
        
        super (resultMetadata, argExprs, argMetadata); 

        // These checks run only when the JVM has assertions enabled; callers must already pass one
        // DOUBLE argument and expect a DOUBLE result.
        assert (1 == argExprs.size() && 1 == argMetadata.size());
        assert (Types.DOUBLE == argMetadata.get(0).getTypeMetadata().getType());
        assert (Types.DOUBLE == resultMetadata.getTypeMetadata().getType());
    }

    // ==== Methods overridden from the ETScalarFn class ================

	// ==== Methods overridden from the IETNode interface =================
	
	@Override
	public String getLogString() {
		return "ETExpFn";
	}

	@Override
	public boolean retrieveData(ETDataRequest request) throws ErrorException {                                                            
        ISqlDataWrapper source = getArgumentData(0);
        
        if (source.isNull()){
            request.getData().setNull();
        } else {
            // Math.exp overflows to positive infinity for arguments above about 709.78 and gives
            // 0.0 for large negative arguments; for example exp(1) is about 2.718281828.
            request.getData().setDouble(Math.exp(source.getDouble()));
        }
    
        return false;
    }
}
