/*
 * Context for a primary-key metadata request. It keeps the server response, labels the operation
 * "PrimaryKey", and takes its operation handle from that response.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetPrimaryKeysResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOperationHandle;

public class HivePrimaryKeyContext extends HiveOperationContext{
	
	private static final String OPERATION_NAME = "PrimaryKey";
	public TGetPrimaryKeysResp resp = null;
	
	public HivePrimaryKeyContext(HiveJDBCSettings settings, TGetPrimaryKeysResp resp)
	{
	 super(settings);
	 this.resp=resp;
     m_settings = settings;
	 m_operation = OPERATION_NAME;
	}

    @Override
    public TOperationHandle getOperationHandle() {
        // resp is dereferenced directly, so a null response throws here.
        return this.resp.getOperationHandle();
    }	
}
