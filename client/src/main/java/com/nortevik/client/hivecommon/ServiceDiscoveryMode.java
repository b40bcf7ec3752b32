package com.nortevik.client.hivecommon;

/**
 * The Enum ServiceDiscoveryMode.
 */
public enum ServiceDiscoveryMode
{
    /** No service discovery. */
    NO_SERVICE_DISCOVERY,

    /**
     * Declared second, so its ordinal is 1 between the other two.
     */
    AOSS,

    /**
     * ZooKeeper service discovery.
     */
    ZOOKEEPER
}
