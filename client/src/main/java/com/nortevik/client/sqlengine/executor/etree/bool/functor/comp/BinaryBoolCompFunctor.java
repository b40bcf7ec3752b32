package com.nortevik.client.sqlengine.executor.etree.bool.functor.comp;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETBoolean;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Subclasses supply only the byte-array test; NULL handling and the mapping to the three SQL
 * results live here.
 */
public abstract class BinaryBoolCompFunctor implements IBooleanCompFunctor
{
    public ETBoolean evaluate(ISqlDataWrapper left,
                              ISqlDataWrapper right)
                              throws ErrorException
    {
    	// doEvaluate only runs for non-NULL operands; either side NULL gives UNKNOWN.
    	if(left.isNull() || right.isNull())
        {
            return ETBoolean.SQL_BOOLEAN_UNKNOWN;
        }
        return (this.doEvaluate(left.getBinary(), right.getBinary()) ? 
                ETBoolean.SQL_BOOLEAN_TRUE : 
                ETBoolean.SQL_BOOLEAN_FALSE); 
    }
    
    abstract protected boolean doEvaluate(byte[] left, byte [] right);
    
    /**
     * The simulation of the memcmp libfunction compare two byte arrays byte by byte.
     * It returns an integer less than, equal to, or greater than zero if the "left" array is found
     * respectively to be less than, equal to, or greater than the "right" array.
     */
    protected int memcmp(byte[] left, byte [] right)
    {
        int memcmpResult = 0;
        
        // Note: The comparison result can be negative, positive, or zero. To follow this, we are
        // comparing two arrays byte-wise, and return the difference here.
        
        int len = Math.min(left.length, right.length);
        for(int i=0; i<len; ++i)
        {
            if(left[i] != right[i])
            {
                // Bytes are masked to 0-255 so the order is unsigned: 0x80 vs 0x01 gives 128 - 1 =
                // 127, not a negative result.
                memcmpResult = (left[i] & 0xFF) - (right[i] & 0xFF);
                break;
            }
        }
        // When the shared prefix matches, the shorter array sorts first: {1} vs {1, 2} gives 1 - 2
        // = -1, and equal arrays give 0.
        memcmpResult = (memcmpResult == 0) ? (left.length - right.length) : memcmpResult;
        return memcmpResult;
    }
}
