package com.nortevik.client.dsi.core.impl;

import com.nortevik.client.dsi.core.interfaces.IDriver;
import com.nortevik.client.dsi.core.interfaces.IEnvironment;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Base DSI environment: keeps its parent driver and logs to the driver log. Subclasses create the connections.
 */
public abstract class DSIEnvironment implements IEnvironment
{
    /** The parent driver. */
    private final IDriver m_driver;

    /**
     * @param driver the parent driver.
     * @throws ErrorException if the environment cannot be created.
     */
    protected DSIEnvironment(IDriver driver) throws ErrorException
    {
        m_driver = driver;
    }

    /**
     * @return the log of this environment (the driver log).
     */
    public ILogger getLog()
    {
        return m_driver.getDriverLog();
    }
}
