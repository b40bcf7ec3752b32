/*
 * Context for a schema-listing request. It keeps the server response, labels the operation
 * "GetSchemas", and takes its operation handle from that response.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetSchemasResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOperationHandle;

public class HiveSchemaContext extends HiveOperationContext{
	
	private static final String OPERATION_NAME = "GetSchemas";
	public TGetSchemasResp resp = null;
	
	public HiveSchemaContext(HiveJDBCSettings settings, TGetSchemasResp resp)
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
