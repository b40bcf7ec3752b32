package com.nortevik.client.hivecommon.core;

import com.nortevik.client.dsi.core.impl.DSIStatement;
import com.nortevik.client.dsi.core.utilities.ConnSettingRequestMap;
import com.nortevik.client.dsi.dataengine.interfaces.IDataEngine;
import com.nortevik.client.hivecommon.dataengine.HiveJDBCDataEngine;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The DSI statement of a Hive connection. It creates the Hive data engines that run its queries over the
 * connection's Hive client and keeps whether its running operation was canceled.
 */
public class HiveJDBCStatement extends DSIStatement
{
    /**
     * The parent connection.
     */
    private final HiveJDBCCommonConnection m_connection;

    /**
     * Whether the current execution was canceled; read by the Hive client while it waits for the operation.
     */
    private volatile boolean m_isCanceled = false;

    /**
     * @param connection the parent connection
     * @param connectionSettings the connection settings (only logged)
     * @throws ErrorException if the statement cannot be created
     */
    public HiveJDBCStatement(HiveJDBCCommonConnection connection, ConnSettingRequestMap connectionSettings)
        throws ErrorException
    {
        super(connection);
        LogUtilities.logFunctionEntrance(connection.getConnectionLog(), connectionSettings);
        m_connection = connection;
    }

    @Override
    public IDataEngine createDataEngine() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getLog());
        return new HiveJDBCDataEngine(this, m_connection);
    }

    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(getLog());
    }

    /**
     * @return the log of the statement: its connection's log
     */
    public ILogger getLog()
    {
        return m_connection.getConnectionLog();
    }

    /**
     * @return whether the current execution was canceled
     */
    public boolean isCanceled()
    {
        return m_isCanceled;
    }

    /**
     * Marks the current execution as canceled, or clears the mark before a new execution.
     */
    public void setCanceled(boolean isCanceled)
    {
        m_isCanceled = isCanceled;
    }
}
