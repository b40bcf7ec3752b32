package com.nortevik.client.dsi.core.interfaces;

import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.dsi.dataengine.interfaces.IDataEngine;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The DSI statement: created by a DSI connection, it creates the data engines that prepare and execute queries
 * and build metadata results. It holds the statement properties (for example 2 = max rows).
 */
public interface IStatement
{
    /**
     * Creates the data engine that runs this statement's queries.
     *
     * @return the new data engine.
     * @throws ErrorException if the data engine cannot be created.
     */
    IDataEngine createDataEngine() throws ErrorException;

    /**
     * Gets a statement property.
     *
     * @param key the property key.
     * @return the value, or null if the property has no value.
     * @throws ErrorException if the key is invalid.
     */
    Variant getProperty(int key) throws ErrorException;

    /**
     * Sets a statement property.
     *
     * @param key the property key.
     * @param value the value.
     * @throws ErrorException if the value cannot be set.
     */
    void setProperty(int key, Variant value) throws ErrorException;

    /**
     * @return the listener that receives the warnings of this statement.
     */
    IWarningListener getWarningListener();

    /**
     * Registers the listener that receives the warnings of this statement.
     *
     * @param listener the warning listener.
     */
    void registerWarningListener(IWarningListener listener);

    /**
     * Closes the statement and frees its resources.
     */
    void close();
}
