/*
 * Keeps one process-wide map from a background fetcher thread id to the HiveOperationContext that
 * thread was started for, so code running on that thread can find the context and its logger.
 * Every read and write locks on the map itself, because HashMap is not thread-safe and fetcher
 * threads and their callers reach it at the same time. A context is put in when its fetcher starts
 * and taken out either by thread id, which removes unconditionally, or by context, which leaves a
 * newer binding for the same id untouched.
 */
package com.nortevik.client.hivecommon.core;

import com.nortevik.client.hivecommon.api.HiveOperationContext;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * A Map. Associates a background fetcher thread (id) with the originating context
 * it was created to service so we can use the context's logger.
 */
public class BackgroundFetcherExecutionContextMap {

  /**
   * Static, so every connection shares this one map; 65535 is only the starting capacity and the
   * map grows past it.
   */
  private static Map<Long, HiveOperationContext> s_backgroundThreadToContext =
      new HashMap<Long, HiveOperationContext>(65535);

  /**
   * Returns null when no context is registered for the id; the debug line is written only when a
   * context is found and it has a logger.
   */
  public static HiveOperationContext getContext(Long threadID) {
    synchronized (s_backgroundThreadToContext) {
      HiveOperationContext outputContext = s_backgroundThreadToContext.get(threadID);
      if (null != outputContext) {
        ILogger log = outputContext.getLogger();
        if (null != log) {
          LogUtilities.logDebug(
              "Retrieving context from map, Foreground ID: "
                  + outputContext.m_foregroundThreadID
                  + ", Background ID: "
                  + threadID,
              log);
        }
      }
      return outputContext;
    }
  }

  /**
   * Replaces any earlier context bound to the same thread id, and the context must be non-null
   * because its logger is read before the lock is taken.
   */
  public static void putContext(Long threadID, HiveOperationContext context) {
    ILogger log = context.getLogger();
    if (null != log) {
      LogUtilities.logFunctionEntrance(log, context);
    }
    synchronized (s_backgroundThreadToContext) {
      s_backgroundThreadToContext.put(threadID, context);
      if (null != log) {
        LogUtilities.logDebug(
            "Adding context to map, Foreground ID: "
                + context.m_foregroundThreadID
                + ", Background ID: "
                + threadID,
            log);
      }
    }
  }

  public static void removeContext(Long threadID) {
    synchronized (s_backgroundThreadToContext) {
      s_backgroundThreadToContext.remove(threadID);
    }
  }

  // Remove the mapping for the context's background thread,
  // but only if that thread is still bound to this context
  public static void removeContext(HiveOperationContext context) {
    ILogger log = context.getLogger();
    if (null != log) {
      LogUtilities.logFunctionEntrance(log, context);
    }
    synchronized (s_backgroundThreadToContext) {
      Long backgroundID = context.m_backgroundThreadID;
      // Reading and conditionally removing under the same lock stops another thread from rebinding
      // this id between the check and the removal.
      HiveOperationContext removedContext = s_backgroundThreadToContext.get(backgroundID);
      if (null != removedContext && removedContext.equals(context)) {
        s_backgroundThreadToContext.remove(backgroundID);
        if (null != log) {
          LogUtilities.logDebug(
              "Removing context from map, Foreground ID: "
                  + context.m_foregroundThreadID
                  + ", Background ID: "
                  + backgroundID,
              log);
        }
      }
    }
  }
}
