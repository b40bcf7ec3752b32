package com.nortevik.client.jdbc.core;

import com.nortevik.client.dsi.core.impl.DSIDriver;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionBuilder;

/**
 * Base of the DSI drivers of this product: adds the messages of the common JDBC component (105) to the driver's
 * message source.
 */
public abstract class DSDriver extends DSIDriver
{
    /** Base name of the bundle of the common JDBC component. */
    public static final String COMMON_MESSAGES = "com.nortevik.client.jdbc.exceptions.messages";

    /** Builds the errors of the common JDBC component (105). */
    public static ExceptionBuilder s_CommonMessages = new ExceptionBuilder(105);

    /**
     * @param componentName the component name of the driver (kept by subclasses; the common messages carry
     *            their own "[Databricks][JDBC]" prefix).
     * @throws ErrorException if the driver cannot be created.
     */
    protected DSDriver(String componentName) throws ErrorException
    {
        super();
        m_msgSrc.registerMessages(COMMON_MESSAGES, 105, "JDBC");
    }
}
