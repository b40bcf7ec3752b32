package com.nortevik.client.hivecommon.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The thread pool of a connection's asynchronous requests (background fetches, heartbeats). Its threads are
 * daemon threads, so an application that does not close its connections can still exit.
 */
public class ThreadPoolExecutorExt extends ThreadPoolExecutor
{
    private static final AtomicInteger s_threadNumber = new AtomicInteger();

    public ThreadPoolExecutorExt(
        int corePoolSize,
        int maximumPoolSize,
        long keepAliveTime,
        TimeUnit unit,
        BlockingQueue<Runnable> workQueue)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r, "DatabricksJDBC-pool-" + s_threadNumber.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }
}
