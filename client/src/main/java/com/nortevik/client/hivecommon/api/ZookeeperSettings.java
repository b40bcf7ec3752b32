package com.nortevik.client.hivecommon.api;

/**
 * Settings of ZooKeeper service discovery, read by HiveCommonConnectionUtils.readZookeeperSettings.
 */
public class ZookeeperSettings
{
    /** Testing: connections made through service discovery report the server reached (EnableZookeeperTesting). */
    public boolean m_zkTestingEnabled;
}
