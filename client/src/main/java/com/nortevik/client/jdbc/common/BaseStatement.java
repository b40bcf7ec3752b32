package com.nortevik.client.jdbc.common;

/**
 * What the statements of both generations share: the kinds of batch.
 */
public abstract class BaseStatement {
    /** How the entries of a batch differ: SQL texts of a Statement, or parameter sets of a PreparedStatement. */
    public enum BaseBatchType {
        /**
         * SStatement.BatchType converts to and from these values by name, so both enums must keep
         * identical names.
         */
        MULTI_STATEMENT, MULTI_PARAM_SET
    }
}
