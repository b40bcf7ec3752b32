package com.nortevik.client.hivecommon.telemetry;

/**
 * How a statement ran: its type, whether its results came LZ4-compressed, their format (the server's row set
 * type), the result chunk and how often its requests were retried.
 */
class SqlExecutionEvent {
    public String statement_type;
    public boolean is_compressed;
    public String execution_result;
    public int chunk_id;
    public int retry_count;

    SqlExecutionEvent(String statementType, boolean isCompressed, String executionResult, int chunkId, int retryCount) {
        statement_type = statementType;
        is_compressed = isCompressed;
        execution_result = executionResult;
        chunk_id = chunkId;
        retry_count = retryCount;
    }
}
