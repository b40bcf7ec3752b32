/*
 * Builds an IHiveClient from driver settings, handing it a logger and a warning listener. It also
 * reports, given a logger, whether it supports a particular service discovery mode.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.ServiceDiscoveryMode;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Interface for the factory that establishes connection to a Hive server.
 */
public interface IHiveClientFactory {

    public IHiveClient createClient(HiveJDBCSettings settings, ILogger logger, IWarningListener warningListener)
            throws ErrorException;

    public boolean supportServiceDiscoveryMode(ServiceDiscoveryMode serviceDiscoveryMode, ILogger logger);

}
