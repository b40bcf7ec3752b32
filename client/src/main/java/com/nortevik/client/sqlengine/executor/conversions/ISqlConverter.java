package com.nortevik.client.sqlengine.executor.conversions;

import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.support.conv.ConversionResult;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * @exclude
 */
public interface ISqlConverter {

    /**
     * This method should convert the data from the values in srcData into
     * targetData.  The converted data may be truncated if necessary such
     * that it fits into the buffer contained by the targetData argument.
     * @param srcData - the wrapped data that will act as the input to the calculation
     * @param targetData - the wrapped data that will hold the result of the calculation
     */
    public ConversionResult convert(ISqlDataWrapper srcData,
                                    ISqlDataWrapper targetData)
                                        throws ErrorException;
}
