package com.nortevik.client.hivecommon.api;

import com.nortevik.client.hivecommon.core.HiveJDBCStatement;

/**
 * What {@link IHiveClient#executeStatement} needs from the caller running a statement: the statement that owns
 * the execution (cancel state, logger), its query timeout and its fetch size.
 */
public interface IExecutorUtility
{
    /**
     * @return the statement that owns the execution, or null.
     */
    public HiveJDBCStatement getStatement();

    /**
     * @return the query timeout in seconds; 0 means no timeout.
     */
    public int getQueryTimeout();

    /**
     * @return the number of rows to fetch per block; 0 means the RowsFetchedPerBlock setting.
     */
    public int getFetchSize();
}
