package com.nortevik.client.hivecommon.api;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOperationHandle;

/**
 * Context of one server operation started by {@link HS2Client} (a statement, or a metadata RPC such as
 * GetTables): the server's operation handle plus the execution and fetch state kept in
 * {@link HiveOperationContext}.
 */
public class HiveExecutionContext extends HiveOperationContext
{
    /**
     * The handle the server returned for the operation; null until the operation is started.
     */
    public TOperationHandle m_operationHandle = null;

    public HiveExecutionContext(HiveJDBCSettings settings)
    {
        super(settings);
    }

    @Override
    public TOperationHandle getOperationHandle()
    {
        return m_operationHandle;
    }
}
