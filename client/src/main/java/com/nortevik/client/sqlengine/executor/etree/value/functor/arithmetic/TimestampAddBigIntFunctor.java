/*
 * Adds a BIGINT amount to a TIMESTAMP, with the two operands in either order. A NULL on either
 * side gives a NULL result. Otherwise the sum from DateTimeFunctorUtil.timestampPlusBigint is
 * converted to the result column's precision, and the conversion outcome is checked through the
 * listener before the value is written.
 */
package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.executor.conversions.ConversionUtil;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.conv.ConversionResult;
import com.nortevik.client.support.conv.DateTimeConverter;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.sql.Types;

public class TimestampAddBigIntFunctor implements IBinaryArithmeticFunctor
{

    @Override
    public boolean execute(ETDataRequest req, 
                           ISqlDataWrapper l,
                           ISqlDataWrapper r, 
                           IWarningListener listener) throws ErrorException 
    {
        // Process NULL.
        if (l.isNull() || r.isNull()) 
        {
            req.getData().setNull();
            return false;   
        }
        
        // Extract variables based on which is timestamp and which is bigint. 
        Timestamp ts = null;
        BigInteger bi = null;
        // Only the left operand's type is tested: if it is not TIMESTAMP, the right operand is
        // taken as the timestamp and the left as the BIGINT.
        if (l.getType() == Types.TIMESTAMP)
        {
            ts = l.getTimestamp();
            bi = r.getBigInt();
        }
        else
        {
            ts = r.getTimestamp();
            bi = l.getBigInt();
        }
        
        // Do the operation.
        ts = DateTimeFunctorUtil.timestampPlusBigint(ts, bi);
        
        // Theoretically, there could be a conversion failure.
        ConversionResult cr = new ConversionResult();
        // The sum is fitted to the precision from the result column's type metadata, and any
        // conversion problem is recorded in the fresh cr.
        ts = DateTimeConverter.toTimestamp(
                        ts, 
                        cr, 
                        req.getColumn().getTypeMetadata().getPrecision());
        ConversionUtil.checkResult(cr, listener, -1 /* unavailable */, -1 /* unavailable */);
        
        // Return the value.
        req.getData().setTimestamp(ts);
        // Both return paths yield false.
        return false;
    }
}
