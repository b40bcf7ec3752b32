package com.nortevik.client.dsi.core.interfaces;

import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IMessageSource;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Locale;

/**
 * The DSI driver: the root of the DSI object tree. It creates the environments and holds what the whole driver
 * shares: the message source, the locale, the driver properties and the driver log.
 */
public interface IDriver
{
    /**
     * Creates a new environment, the parent of connections.
     *
     * @return the new environment.
     * @throws ErrorException if the environment cannot be created.
     */
    IEnvironment createEnvironment() throws ErrorException;

    /**
     * Releases what the driver holds when it is de-registered from the DriverManager.
     */
    void deregister();

    /**
     * @return the message source used to load the text of errors and warnings.
     */
    IMessageSource getMessageSource();

    /**
     * @return the locale of messages.
     */
    Locale getLocale();

    /**
     * @return the driver log.
     */
    ILogger getDriverLog();

    /**
     * Gets a driver property.
     *
     * @param key the property key.
     * @return the value, or null if the property has no value.
     */
    Variant getProperty(int key);

    /**
     * Sets a driver property.
     *
     * @param key the property key.
     * @param value the value.
     * @throws ErrorException if the value cannot be set.
     */
    void setProperty(int key, Variant value) throws ErrorException;
}
