/*
 * Adds an integer amount to a TIMESTAMP, with the operands in either order. A NULL on either side
 * gives a NULL result. Otherwise the amount is read into a long and passed with the timestamp to
 * DateTimeFunctorUtil.timestampPlusNum. The sum is then converted to the result column's
 * precision, and its conversion outcome is checked through the listener before storage.
 */
package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.executor.conversions.ConversionUtil;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.conv.ConversionResult;
import com.nortevik.client.support.conv.DateTimeConverter;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Timestamp;
import java.sql.Types;

public class TimestampAddIntFunctor implements IBinaryArithmeticFunctor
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
        
        // Extract variables based on which is timestamp and which is integer. 
        Timestamp ts = null;
        long integer = 0;
        // Only the left operand's type is tested, so a non-TIMESTAMP left operand means the
        // timestamp sits on the right.
        if (l.getType() == Types.TIMESTAMP)
        {
            ts = l.getTimestamp();
            integer = r.getInteger();
        }
        else
        {
            ts = r.getTimestamp();
            integer = l.getInteger();
        }
        
        // Do the operation.
        ts = DateTimeFunctorUtil.timestampPlusNum(ts, integer);
        
        // Theoretically, there could be a conversion failure.
        ConversionResult cr = new ConversionResult();
        // The sum is fitted to the precision from the result column's type metadata, and problems
        // are recorded in cr.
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
