package com.nortevik.client.hivecommon.core;

import com.nortevik.client.hivecommon.api.HiveExecutionContext;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * A Map. Associates a background fetcher thread (id) with the originating context
 * it was created to service so we can use the context's logger.
 */
public class BackgroundFetcherExecutionContextMap {

	private static Map<Long, HiveExecutionContext> s_backgroundThreadToContext = new HashMap<Long, HiveExecutionContext>(Character.MAX_VALUE);

	public static HiveExecutionContext getContext(Long backgroundThreadID) {
		HiveExecutionContext context = null;
		synchronized(s_backgroundThreadToContext){
			context = s_backgroundThreadToContext.get(backgroundThreadID);
			if (null != context) {
				ILogger logger = context.getLogger();
				if (null != logger) {
					LogUtilities.logDebug("Retrieving context from map, " +
						"Foreground ID: " + String.valueOf(context.m_foregroundThreadID) +
						", Background ID: " + String.valueOf(backgroundThreadID),
						logger);
				}
			}
		}
		return context;
	}

	public static void putContext(Long backgroundThreadID, HiveExecutionContext context) {
		ILogger logger = context.getLogger();
		if (null != logger) {
			LogUtilities.logFunctionEntrance(logger, context);
		}
		synchronized(s_backgroundThreadToContext){
			s_backgroundThreadToContext.put(backgroundThreadID, context);
			if (null != logger) {
				LogUtilities.logDebug("Adding context to map, " +
					"Foreground ID: " + String.valueOf(context.m_foregroundThreadID) +
					", Background ID: " + String.valueOf(backgroundThreadID),
					logger);
			}
		}
	}

	public static void removeContext(Long backgroundThreadID) {
		synchronized(s_backgroundThreadToContext){
			s_backgroundThreadToContext.remove(backgroundThreadID);
		}
	}

	// Remove the mapping for the context's background thread,
	// but only if that thread is still bound to this context
	public static void removeContext(HiveExecutionContext context) {

		ILogger logger = context.getLogger();
		if (null != logger) {
			LogUtilities.logFunctionEntrance(logger, context);
		}
		synchronized(s_backgroundThreadToContext){
			Long backgroundThreadID = context.m_backgroundThreadID;
			HiveExecutionContext currentCtxBoundToThisBackgroundThread = s_backgroundThreadToContext.get(backgroundThreadID);
			if ((null != currentCtxBoundToThisBackgroundThread) && currentCtxBoundToThisBackgroundThread.equals(context)) {
				s_backgroundThreadToContext.remove(backgroundThreadID);
				if (null != logger) {
					LogUtilities.logDebug("Removing context from map, " +
						"Foreground ID: " + String.valueOf(context.m_foregroundThreadID) +
						", Background ID: " + String.valueOf(backgroundThreadID),
						logger);
				}
			}
		}
	}
}
