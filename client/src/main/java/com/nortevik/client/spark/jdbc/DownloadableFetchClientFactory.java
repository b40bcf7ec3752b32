/*
 * Builds the HS2 client used by this driver: a transport is created through discovery, wrapped in
 * a Thrift binary protocol and handed to a new DownloadableFetchClient.
 */
package com.nortevik.client.spark.jdbc;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.IHiveClient;
import com.nortevik.client.hivecommon.api.IHiveServerBuffer;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TBinaryProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransport;
import com.nortevik.client.spark.api.AOSSExtendedHS2Factory;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * A factory that generates a DownloadableFetchClient.
 * <p>
 *     The IHiveClientFactory extension is used to create a Hive client for this driver.
 * </p>
 */
public class DownloadableFetchClientFactory extends AOSSExtendedHS2Factory {

  @Override
  public IHiveClient<? extends IHiveServerBuffer> createClient(
        HiveJDBCSettings settings,
        ILogger logger,
        IWarningListener warningListener) throws ErrorException {
        // The transport is created before the try block, so a failure here has nothing to close.
        TTransport transport = createDiscoveredTransport(settings, logger, warningListener);
        try {
            return new DownloadableFetchClient(
                    settings,
                    new TBinaryProtocol(transport),
                    logger,
                    warningListener);
        } catch (ErrorException e) {
            // If the client constructor fails, the transport it was given is closed before the
            // error is rethrown, since no client will own it.
            transport.close();
            throw e;
        }
    }

}
