package com.nortevik.client.hivecommon.api;

import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TCLIService;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;

/**
 * Session-less Thrift client of the TCLIService RPCs over one protocol; {@link HS2Client} sends every call
 * through one of these. Subclasses hook into each request (see {@link HS2OAuthClientWrapper}).
 */
public class HS2ClientWrapper extends TCLIService.Client
{
    public HS2ClientWrapper(TProtocol protocol)
    {
        super(protocol);
    }
}
