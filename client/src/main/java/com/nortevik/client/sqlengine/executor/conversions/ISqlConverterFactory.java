package com.nortevik.client.sqlengine.executor.conversions;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * @exclude
 */
public interface ISqlConverterFactory {
    /**
     * Creates a converter that will convert values from the input
     * column metadata format into the output column metadata format
     * @param origColumnMD is the column metadata for the input/source column
     * @param newColumnMD is the column metadata for the output/target column
     * @return an instance of the ISqlConverter that can be used by the
     * conversion method to modify values from the input/source column format
     * into the output/target column format
     * @exception com.nortevik.client.support.exceptions.ErrorException thrown if the
     * caller attempts to instantiate a converter that is not supported.
     */
    public ISqlConverter createSqlConverter (IColumn origColumnMD,
                                             IColumn newColumnMD)
                                                 throws ErrorException;
}
