package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The values of a row (or of the output parameters), by 0-based column; the counterpart of
 * {@link ISqlDataSinkVector}.
 */
public interface ISqlDataSourceVector {
    ISqlDataSource getSqlDataSource(int columnNumber) throws ErrorException;
}
