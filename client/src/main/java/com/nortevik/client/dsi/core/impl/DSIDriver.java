package com.nortevik.client.dsi.core.impl;

import com.nortevik.client.dsi.core.interfaces.IDriver;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.support.DefaultMessageSource;
import com.nortevik.client.support.IMessageSource;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionBuilder;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base DSI driver: owns the message source (with the JDBC and DSI bundles), the locale and the driver properties
 * (for example 3 = driver name, 5 = driver version). Subclasses create the environment and the driver log.
 */
public abstract class DSIDriver implements IDriver
{
    /** Builds the errors of the DSI component (2). */
    public static ExceptionBuilder s_DSIMessages = new ExceptionBuilder(2);

    /** The message source of the driver; subclasses register their component bundles with it. */
    protected IMessageSource m_msgSrc;

    /** The locale of messages. */
    private final Locale m_locale = Locale.getDefault();

    /** The driver properties. */
    private final Map<Integer, Variant> m_properties = new ConcurrentHashMap<Integer, Variant>();

    /**
     * Creates the driver with its message source.
     *
     * @throws ErrorException if the driver cannot be created.
     */
    protected DSIDriver() throws ErrorException
    {
        m_msgSrc = new DefaultMessageSource();
    }

    @Override
    public void deregister()
    {
        // The driver holds no resource beyond its connections, which their owners close.
    }

    @Override
    public IMessageSource getMessageSource()
    {
        return m_msgSrc;
    }

    @Override
    public Locale getLocale()
    {
        return m_locale;
    }

    @Override
    public Variant getProperty(int key)
    {
        return m_properties.get(key);
    }

    @Override
    public void setProperty(int key, Variant value) throws ErrorException
    {
        m_properties.put(key, value);
    }
}
