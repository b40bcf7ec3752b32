package com.nortevik.client.hivecommon;

/**
 * Identifies a server version.
 */
public interface IServerVersion {
    /**
     * This string will tell the driver to parse the string for the server version to use.
     */
    static final String AUTO_DETECT = "AUTO";

    /**
     * Name of current server version enum.
     * @return String name of IServerVersion instance.
     */
    String name();
}
