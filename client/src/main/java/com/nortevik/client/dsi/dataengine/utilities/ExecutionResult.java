package com.nortevik.client.dsi.dataengine.utilities;

/**
 * One outcome of an execution: a result set (IResultSet), a row count (IRowCountResult) or, inside a
 * batch, the error of one entry (IErrorResult).
 */
public class ExecutionResult {
    private final ExecutionResultType m_type;
    private final Object m_result;

    /**
     * @param type   What result holds.
     * @param result An IResultSet, IRowCountResult or IErrorResult matching type.
     */
    public ExecutionResult(ExecutionResultType type, Object result) {
        m_type = type;
        m_result = result;
    }

    public ExecutionResultType getType() {
        return m_type;
    }

    public Object getResult() {
        return m_result;
    }
}
