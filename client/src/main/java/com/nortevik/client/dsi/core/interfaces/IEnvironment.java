package com.nortevik.client.dsi.core.interfaces;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The DSI environment: the parent of DSI connections, created by the DSI driver.
 */
public interface IEnvironment
{
    /**
     * Creates a new, not yet connected, connection.
     *
     * @return the new connection.
     * @throws ErrorException if the connection cannot be created.
     */
    IConnection createConnection() throws ErrorException;

    /**
     * Closes the environment and frees its resources.
     */
    void close();
}
