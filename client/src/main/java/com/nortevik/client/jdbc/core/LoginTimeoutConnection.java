package com.nortevik.client.jdbc.core;

import com.nortevik.client.dsi.core.interfaces.IEnvironment;
import com.nortevik.client.dsi.core.utilities.ConnSettingRequestMap;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.jdbc.exceptions.CommonJDBCMessageKey;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A DSI connection that connects within the login timeout: {@link #connect(ConnSettingRequestMap)} runs
 * {@link #establishConnection(ConnSettingRequestMap, int)} on a separate thread and waits for it at most the login
 * timeout (no limit when it is 0). Failures go through {@link #handleException(Exception)}, which subclasses may
 * refine; a connection that completes after the timeout expired is disconnected again. Once connected, the
 * ConnSchema setting becomes the current schema property.
 */
public abstract class LoginTimeoutConnection extends DSCommonConnection
{
    /** Property key of the current schema (a string): the ConnSchema setting once connected. */
    public static final int CURRENT_SCHEMA_PROPERTY = 1001;

    /** The login timeout in seconds; 0 for none. */
    private volatile int m_loginTimeout = 0;

    /**
     * @param environment the parent environment.
     * @throws ErrorException if the connection cannot be created.
     */
    protected LoginTimeoutConnection(IEnvironment environment) throws ErrorException
    {
        super(environment);
    }

    /**
     * @param seconds the login timeout in seconds; 0 for none.
     */
    public void setLoginTimeout(int seconds)
    {
        m_loginTimeout = Math.max(0, seconds);
    }

    /**
     * Connects with the given settings, within the login timeout.
     *
     * @param requestMap the connection settings.
     * @throws ErrorException if the connection fails or the login timeout expires.
     */
    @Override
    public void connect(final ConnSettingRequestMap requestMap) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog(), requestMap);
        final int loginTimeout = m_loginTimeout;
        final AtomicBoolean abandoned = new AtomicBoolean(false);
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "LoginTimeoutConnection-connect");
            thread.setDaemon(true);
            return thread;
        });
        Future<Void> future = executor.submit(() -> {
            establishConnection(requestMap, loginTimeout);
            if (abandoned.get())
            {
                // The caller gave up waiting: do not leave the session open.
                disconnect();
            }
            return null;
        });
        try
        {
            if (0 < loginTimeout)
            {
                future.get(loginTimeout, TimeUnit.SECONDS);
            }
            else
            {
                future.get();
            }
        }
        catch (TimeoutException | InterruptedException e)
        {
            abandoned.set(true);
            future.cancel(true);
            if (e instanceof InterruptedException)
            {
                Thread.currentThread().interrupt();
            }
            handleException(e);
        }
        catch (ExecutionException e)
        {
            handleException(e);
        }
        finally
        {
            executor.shutdown();
        }
        Variant schema = requestMap.getProperty("ConnSchema");
        if (null != schema && !"NULL".equalsIgnoreCase(schema.getString()))
        {
            setProperty(CURRENT_SCHEMA_PROPERTY, schema);
        }
    }

    /**
     * Connects to the data source.
     *
     * @param requestMap the connection settings.
     * @param loginTimeoutSeconds the login timeout in seconds; 0 for none.
     * @throws ErrorException if the connection fails.
     */
    public abstract void establishConnection(ConnSettingRequestMap requestMap, int loginTimeoutSeconds)
        throws ErrorException;

    /**
     * Turns a failure of {@link #connect(ConnSettingRequestMap)} into the error to report: a timeout gives the
     * login timeout error, an {@link ErrorException} raised while connecting is thrown as it is, anything else is
     * wrapped in a general connection error.
     *
     * @param e the failure: a TimeoutException, or an ExecutionException wrapping what the connection attempt threw.
     * @throws ErrorException always.
     */
    public void handleException(Exception e) throws ErrorException
    {
        if (e instanceof TimeoutException)
        {
            throw new ErrorException(
                DiagState.DIAG_CONN_TIMEOUT_EXPIRED,
                105,
                CommonJDBCMessageKey.CONN_LOGINTIMEOUT_ERR.name(),
                new String[] { m_loginTimeout + " s" },
                e);
        }
        Throwable cause = (e instanceof ExecutionException && null != e.getCause()) ? e.getCause() : e;
        if (cause instanceof ErrorException)
        {
            throw (ErrorException) cause;
        }
        throw new ErrorException(
            DiagState.DIAG_GENERAL_ERROR,
            105,
            CommonJDBCMessageKey.CONN_GENERAL_ERR.name(),
            new String[] { String.valueOf(cause) },
            cause);
    }
}
