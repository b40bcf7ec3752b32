/*
 * Keeps a map of in-flight HTTP download requests, each paired with a stop flag, and runs a
 * polling loop that aborts every flagged request about every 10 ms until stop() is called. One
 * shared instance comes from a lazily created static getter. The map is guarded by the instance
 * monitor, which the loop also holds while it scans. Callers add a request, flag it to stop if
 * needed, and remove it when done.
 */
package com.nortevik.client.spark.jdbc;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpUriRequest;
import com.nortevik.client.support.LogUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ResultFileDownloadMonitor implements Runnable{

    public synchronized void addDownloadTask(HttpUriRequest httpRequest) {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        // Adding a request starts its flag at false, and adding the same request again replaces
        // its flag with a fresh false one.
        m_requestList.put(httpRequest, new AtomicBoolean(false));
    }

    public synchronized void stopDownloadTask(HttpUriRequest httpRequest) {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        // A request that is not registered is ignored. A flag that is set stays set until the
        // request is removed, so run() calls abort() on it on every pass.
        if (m_requestList.containsKey(httpRequest)) {
            m_requestList.get(httpRequest).set(true);
        }
    }

    public synchronized void removeDownloadTask(HttpUriRequest httpRequest) {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        m_requestList.remove(httpRequest);
    }

    public synchronized int getRequestListSize() {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        return m_requestList.size();
    }

    @Override
    public void run() {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        // The flag is checked once per pass, so after stop() the loop can run one more scan and
        // sleep before it exits.
        while (!m_isStopped.get()) {
            // Holding the monitor during the scan keeps the synchronized add and remove methods
            // from changing the map while it is being iterated, which would otherwise throw
            // ConcurrentModificationException.
            synchronized (this) {
                for (Map.Entry<HttpUriRequest, AtomicBoolean> entry : m_requestList.entrySet()) {
                    if (entry.getValue().get()) {
                        LogUtilities.logDebug("Aborting " + entry.getKey().toString(), DSIDriverSingleton.getInstance().getDriverLog());
                        entry.getKey().abort();
                    }
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                LogUtilities.logWarning(e, DSIDriverSingleton.getInstance().getDriverLog());
            }
        }
    }

    /**
     * Being static synchronized means at most one instance is ever created. Nothing here starts a
     * thread, so a caller must run the instance itself.
     */
    static synchronized ResultFileDownloadMonitor getResultFileDownloadMonitor() {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        if (null==s_resultFileDownloadMonitor) {
            s_resultFileDownloadMonitor = new ResultFileDownloadMonitor();
        }
        return s_resultFileDownloadMonitor;
    }

    private ResultFileDownloadMonitor() {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
    }

    public void stop() {
        LogUtilities.logFunctionEntrance(DSIDriverSingleton.getInstance().getDriverLog());
        m_isStopped.set(true);
    }

    private HashMap<HttpUriRequest, AtomicBoolean> m_requestList = new HashMap<HttpUriRequest, AtomicBoolean>();
    private AtomicBoolean m_isStopped = new AtomicBoolean(false);
    static ResultFileDownloadMonitor s_resultFileDownloadMonitor;

}
