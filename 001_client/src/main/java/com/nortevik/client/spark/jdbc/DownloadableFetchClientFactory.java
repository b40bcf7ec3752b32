package com.nortevik.client.spark.jdbc;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.IHiveClient;
import com.nortevik.client.hivecommon.api.IHiveServerBuffer;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TBinaryProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransport;
import com.nortevik.client.spark.api.AOSSExtendedHS2Factory;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * <p>
 *     The IHiveClientFactory extension is used to create a Hive client for this driver.
 * </p>
 */
public class DownloadableFetchClientFactory extends AOSSExtendedHS2Factory {

    public IHiveClient<? extends IHiveServerBuffer>
    createClient(HiveJDBCSettings in_settings, ILogger in_logger,
                 IWarningListener in_warningListener) throws ErrorException
    {
        TTransport transport =
                createTransport(in_settings,
                        in_warningListener.getMessageSource(),
                        in_warningListener.getLocale(),
                        in_logger);
        TProtocol protocol = new TBinaryProtocol(transport);

        return
                new DowloadableFetchClient(in_settings, protocol, in_logger, in_warningListener);
    }//end createClient


}// end DownloadableFetchClientFactory
