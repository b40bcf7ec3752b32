package com.nortevik.client.dsi.core.impl;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base DSI statement: keeps the statement properties (2 = max rows, 0 by default) and the
 * warning listener (the connection's until another is registered). Subclasses create the data engine.
 */
public abstract class DSIStatement implements IStatement
{
    /** Property key of the maximum number of rows (a long, 0 = no limit). */
    public static final int MAX_ROWS_PROPERTY = 2;

    /** Property key of the JDBC fetch size (a long, unset or 0 = the engine's default). */
    public static final int FETCH_SIZE_PROPERTY = 3;

    /** The statement properties. */
    private final Map<Integer, Variant> m_properties = new ConcurrentHashMap<Integer, Variant>();

    /** The connection that created this statement. */
    private final IConnection m_parentConnection;

    /** The listener that receives the warnings of this statement. */
    private IWarningListener m_warningListener;

    /**
     * @param connection the parent connection.
     * @throws ErrorException if the statement cannot be created.
     */
    protected DSIStatement(IConnection connection) throws ErrorException
    {
        m_parentConnection = connection;
        m_warningListener = connection.getWarningListener();
        m_properties.put(MAX_ROWS_PROPERTY, new Variant(3, Long.valueOf(0L)));
    }

    /** @return the connection that created this statement. */
    public IConnection getParentConnection()
    {
        return m_parentConnection;
    }

    @Override
    public Variant getProperty(int key) throws ErrorException
    {
        return m_properties.get(key);
    }

    @Override
    public void setProperty(int key, Variant value) throws ErrorException
    {
        m_properties.put(key, value);
    }

    @Override
    public IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    @Override
    public void registerWarningListener(IWarningListener listener)
    {
        m_warningListener = listener;
    }
}
