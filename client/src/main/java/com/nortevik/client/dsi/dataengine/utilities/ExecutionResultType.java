package com.nortevik.client.dsi.dataengine.utilities;

/**
 * What an {@link ExecutionResult} holds: an IResultSet, an IRowCountResult or an IErrorResult.
 */
public enum ExecutionResultType {
    RESULT_SET, ROW_COUNT, ERROR
}
