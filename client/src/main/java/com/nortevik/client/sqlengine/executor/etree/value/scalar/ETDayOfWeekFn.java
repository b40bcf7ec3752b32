package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.List;

/**
 * The DAYOFWEEK() scalar function.
 * <p>
 */
public final class ETDayOfWeekFn extends ETScalarFn {    

    /**
     * Constructs an ETDayOfWeekFn scalar function node.
     * 
     * @param resultMetadata The metadata describing the result column.
     * @param argExprs The arguments of the function.
     * @param argMetadata Metadata describing each argument.
     * @throws ErrorException
     */
    public ETDayOfWeekFn(IColumn resultMetadata, List<ETValueExpr> argExprs, 
        List<IColumn> argMetadata) throws ErrorException {   
        
        super (resultMetadata, argExprs, argMetadata); 
       
        // Validate arguments.
        if ((1 != argExprs.size()) || (1 != argMetadata.size())){   
            throw new IllegalArgumentException("Invalid Number of arguments for DAYOFWEEK scalar function.");
        }
        
        // Only DATE arguments are accepted, so TIME and TIMESTAMP arguments are rejected here when
        // the node is built.
        int nType = argMetadata.get(0).getTypeMetadata().getType();
        
        if (Types.DATE != nType){
            throw new IllegalArgumentException();
        }
    }

    // ==== Methods overridden from the ETScalarFn class ================

	// ==== Methods overridden from the IETNode interface =================
	
	@Override
	public String getLogString() {
		return "ETDayOfWeekFn";
	}

	@Override
	public boolean retrieveData(ETDataRequest request) throws ErrorException {   
        ISqlDataWrapper source = getArgumentData(0);
        
        // A null argument gives a null result; the day number is computed only for non-null dates.
        if (source.isNull()){
            request.getData().setNull();
        } else {
            // Date.getDay() is 0-based starting at Sunday; DAYOFWEEK is 1-based.
            int result = source.getDate().getDay() + 1;
            // Sunday gives 0 + 1 = 1 and Saturday gives 6 + 1 = 7, so results stay in 1..7.
            request.getData().setSmallInt(result);
        }
    
        // Returns false whether or not the value was null.
        return false;
    }

}
