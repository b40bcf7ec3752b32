/*
 * Creates a new SqlArrayConverter per call; any error its constructor raises for a non-array or a
 * mismatched-depth column pair passes straight to the caller.
 */
package com.nortevik.client.sqlengine.executor.conversions;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * @exclude
 */
public class SqlArrayConverterFactory implements ISqlConverterFactory {

    public ISqlConverter createSqlConverter(IColumn origColumnMD,
                                            IColumn newColumnMD)
                                                throws ErrorException {
        return new SqlArrayConverter(origColumnMD, newColumnMD);
    }
}
