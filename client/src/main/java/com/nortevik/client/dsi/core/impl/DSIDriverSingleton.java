package com.nortevik.client.dsi.core.impl;

import com.nortevik.client.dsi.core.interfaces.IDriver;

/**
 * Holds the one DSI driver of the process. The JDBC Driver and DataSource classes create it by class name when
 * they load; the first one to do so wins, and every later caller shares it.
 */
public final class DSIDriverSingleton
{
    private static volatile IDriver s_driver = null;

    private DSIDriverSingleton()
    {
    }

    /**
     * @return the DSI driver, or null before it has been created.
     */
    public static IDriver getInstance()
    {
        return s_driver;
    }

    /**
     * Creates the DSI driver from its class name, unless a DSI driver exists already.
     *
     * @param dsiDriverClassName the class name of an {@link IDriver} with a public no-argument constructor.
     * @return the DSI driver.
     * @throws Exception if the class cannot be loaded or instantiated.
     */
    public static synchronized IDriver initialize(String dsiDriverClassName) throws Exception
    {
        if (null == s_driver)
        {
            s_driver = (IDriver) Class.forName(dsiDriverClassName).getDeclaredConstructor().newInstance();
        }
        return s_driver;
    }
}
