package com.nortevik.client.hivecommon.utils;

import com.nortevik.client.hivecommon.api.HS2Client;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCExceptionUtils;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOperationHandle;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A thread that sends heart beats to HiveServer2.
 * 
 */
public class HeartBeatThread implements Runnable
{
    /**
     * List that holds operation handles to send heartbeat for.
     */
    private ArrayList<TOperationHandle> m_handleList;
 
    /**
     * Client for a hive server connection.
     */
    private HS2Client m_client;

    /**
     * Time interval for sending heartbeat.
     */
    private int m_heartBeatInterval;

    /**
    * Boolean value that indicates if the thread is stopped.
    */
    private AtomicBoolean m_stopped;

    /**
     * Thread that regularly sends the heartbeat.
     */
    private Thread m_thread;
    
    /**
     * ILogger for this HeartBeatThread.
     */
    private ILogger m_logger;
    
    /**
     * Constructor
     */
    public HeartBeatThread(HS2Client client, int interval, ILogger logger)
    {
        m_handleList = new ArrayList<TOperationHandle>();
        m_logger = logger;
        LogUtilities.logFunctionEntrance(m_logger);
        m_client = client;
        m_heartBeatInterval = interval;
        m_stopped = new AtomicBoolean(false);
        m_thread = new Thread(this);
        // Daemon, so the heartbeat never keeps the JVM alive. It starts at once, before any handle
        // is added.
        m_thread.setDaemon(true);
        m_thread.start();
    }

    /**
     * Add a operation handle to the list.
     * 
     * @param operationHandle
     */
    synchronized public void addOperationHandle(TOperationHandle operationHandle)
    {
        LogUtilities.logFunctionEntrance(m_logger);
        LogUtilities.logInfo("Adding " + operationHandle.getOperationId() + " to the " +
            "heart beat operation handle list.", m_logger);
        m_handleList.add(operationHandle);
    }

    /**
     * Remove a operation handle from the list.
     * 
     * @param operationHandle
     */
    synchronized public void removeOperationHandle(TOperationHandle operationHandle)
    {
        LogUtilities.logFunctionEntrance(m_logger);
        LogUtilities.logInfo("Removing " + operationHandle.getOperationId() + " from the " +
            "heart beat operation handle list.", m_logger);
        // A handle the thread already dropped after a failed heartbeat lands here and only logs a
        // warning.
        if (!m_handleList.remove(operationHandle))
        {
            LogUtilities.logWarning(operationHandle.getOperationId() + " is not in the heartbeat " +
                "opeartion handle list", m_logger);
        }
    }

    /**
     * Run the heartbeat thread
     */
    @Override
    public void run()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        while(!isStopped())
        {
            try
            {
                // Sleeps before the first send and outside the lock, so the list can be edited
                // during the wait. The interval is in milliseconds.
                Thread.sleep(m_heartBeatInterval);
                // Uses the same monitor as addOperationHandle and removeOperationHandle, so the
                // list cannot change mid-loop. A slow sendHeartBeat therefore blocks adding and
                // removing.
                synchronized(this)
                {
                    for(int i = 0; i < m_handleList.size(); i++)
                    {
                        TOperationHandle operationHandle = m_handleList.get(i);
                        LogUtilities.logDebug("Sending hear beat for " + operationHandle.getOperationId(), m_logger);
                        if (!m_client.sendHeartBeat(operationHandle))
                        {
                            // A failed heartbeat drops the handle. Decrementing i keeps the index
                            // on the element that shifted into slot i, so none is skipped.
                            m_handleList.remove(i--);
                        }
                    }
                }
            }
            catch(InterruptedException e)
            {
                LogUtilities.logDebug("Heartbeat thread was interrupted. ", m_logger);
                break;
            }
        }
    }

    /**
     * Stop this heart beat thread.
     * 
     * @throws ErrorException
     */
    public void stop() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        m_stopped.set(true);
        // The interrupt wakes the sleep so stop need not wait a full interval. The flag ends the
        // loop on its next check.
        m_thread.interrupt();
        try
        {
            // Waits for the loop to exit, so no heartbeat is sent after stop returns.
            m_thread.join();
        }
        catch(InterruptedException e)
        {
            HiveJDBCExceptionUtils.logException(e, m_logger);
            // An interrupt while waiting is reported as a disconnect error, with the
            // InterruptedException kept as its cause.
            ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages
                .createGeneralException(HiveJDBCMessageKey.CONN_DICONNECT_ERR.name(), e.getMessage());
            ex.initCause(e);
            throw ex;
        }       
    }

    /**
     * Whether this heat beat thread is stopped.
     * @return The boolean value that notes whether the thread is stopped.
     */
    public boolean isStopped()
    {
        return m_stopped.get();
    }

}
