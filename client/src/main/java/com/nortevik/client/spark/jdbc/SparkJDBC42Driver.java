/*
 * Specializes the Spark driver for JDBC 4.2. It builds Arrow result buffers, supplies a factory
 * for clients that can fetch downloadable results, and reports Arrow support. It also hands out
 * the shared result-file download manager with the caller's client already registered.
 */
package com.nortevik.client.spark.jdbc;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.HS2Client;
import com.nortevik.client.hivecommon.api.HiveServer2BaseBuffer;
import com.nortevik.client.hivecommon.api.IHiveClientFactory;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TColumnDesc;
import com.nortevik.client.spark.arrow.ArrowBuffer;
import com.nortevik.client.spark.core.SparkJDBCDriver;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;

public class SparkJDBC42Driver extends SparkJDBCDriver {
    public SparkJDBC42Driver() throws ErrorException {
        super();
    }

    @Override
    public HiveServer2BaseBuffer createArrowBuffer(
            ILogger log,
            List<TColumnDesc> columnDescs,
            boolean isLz4Compressed,
            HiveJDBCSettings settings) throws ErrorException {
        // The LZ4 flag and settings pass straight to the buffer, which handles decompression and
        // decoding.
        return new ArrowBuffer(log, columnDescs, isLz4Compressed, settings);
    }

    @Override
    public IHiveClientFactory getClientFactory() {
        // A new factory object is returned on every call.
        return new DownloadableFetchClientFactory();
    }

    public ResultFileDownloadManager getResultFileDownloadManager(HS2Client client) {
        //ResultFileDownloadManager is created only when needed for the first time
        ResultFileDownloadManager resultFileDownloadManager = ResultFileDownloadManager.getResultFileDownloadManager();
        // Every call registers the given client with the shared manager before returning it.
        resultFileDownloadManager.registerClient(client);
        return resultFileDownloadManager;
    }

    //The Hive common driver class is two levels up the hierarchy
    @Override
    protected Class<?> getHiveCommonDriverClass() {
        // getClass() returns the runtime class, so a subclass of this driver would resolve one
        // level lower than intended.
        return this.getClass().getSuperclass().getSuperclass();
    }


    @Override
    public boolean supportsArrowSerialization() {
        return true;
    }
}
