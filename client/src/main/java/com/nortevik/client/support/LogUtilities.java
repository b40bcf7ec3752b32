/*
 * Checks each log entry against the logger's level, builds its message and passes it to the
 * matching ILogger method along with the caller's class and method. Each public method first calls
 * isEnabled, which returns false for a null logger or a null level, so nothing else runs when
 * logging is off. It then calls write, which reads the stack to find the caller. The Throwable
 * overloads pass the exception's toString as the message and its printed stack trace as the
 * detail.
 */
package com.nortevik.client.support;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static entry points for logging to an {@link ILogger}: function entrance (TRACE), debug, info, warning and
 * error entries. A null logger or one whose level is below the entry's level writes nothing. The class and
 * method of the caller are taken from the stack.
 */
public final class LogUtilities
{
    private LogUtilities()
    {
    }

    public static void logFunctionEntrance(ILogger log, Object... params)
    {
        if (isEnabled(log, LogLevel.TRACE))
        {
            // Joins the params with ", ", so (1, "a", null) gives "1, a, null"; a null array or no
            // params give an empty message.
            StringBuilder sb = new StringBuilder();
            if (null != params)
            {
                for (int i = 0; i < params.length; i++)
                {
                    sb.append(0 == i ? "" : ", ").append(params[i]);
                }
            }
            write(log, LogLevel.TRACE, sb.toString(), null);
        }
    }

    /**
     * Takes a primitive long, so callers allocate no Object array and box no Long when TRACE is
     * off.
     */
    public static void logFunctionEntranceOneLong(ILogger log, long param)
    {
        if (isEnabled(log, LogLevel.TRACE))
        {
            write(log, LogLevel.TRACE, String.valueOf(param), null);
        }
    }

    public static void logFunctionEntranceOneLongOneObj(ILogger log, long param1, Object param2)
    {
        if (isEnabled(log, LogLevel.TRACE))
        {
            write(log, LogLevel.TRACE, param1 + ", " + param2, null);
        }
    }

    public static void logFunctionEntranceOneObj(ILogger log, Object param)
    {
        if (isEnabled(log, LogLevel.TRACE))
        {
            // String.valueOf writes a null param as the text "null" instead of failing.
            write(log, LogLevel.TRACE, String.valueOf(param), null);
        }
    }

    public static void logFunctionEntranceTwoObj(ILogger log, Object param1, Object param2)
    {
        if (isEnabled(log, LogLevel.TRACE))
        {
            write(log, LogLevel.TRACE, param1 + ", " + param2, null);
        }
    }

    public static void logDebug(String message, ILogger log)
    {
        if (isEnabled(log, LogLevel.DEBUG))
        {
            write(log, LogLevel.DEBUG, message, null);
        }
    }

    public static void logDebug(Throwable e, ILogger log)
    {
        if (isEnabled(log, LogLevel.DEBUG))
        {
            write(log, LogLevel.DEBUG, String.valueOf(e), stackTrace(e));
        }
    }

    public static void logInfo(String message, ILogger log)
    {
        if (isEnabled(log, LogLevel.INFO))
        {
            write(log, LogLevel.INFO, message, null);
        }
    }

    public static void logInfo(Throwable e, ILogger log)
    {
        if (isEnabled(log, LogLevel.INFO))
        {
            write(log, LogLevel.INFO, String.valueOf(e), stackTrace(e));
        }
    }

    public static void logWarning(String message, ILogger log)
    {
        if (isEnabled(log, LogLevel.WARNING))
        {
            write(log, LogLevel.WARNING, message, null);
        }
    }

    public static void logWarning(Throwable e, ILogger log)
    {
        if (isEnabled(log, LogLevel.WARNING))
        {
            write(log, LogLevel.WARNING, String.valueOf(e), stackTrace(e));
        }
    }

    public static void logError(String message, ILogger log)
    {
        if (isEnabled(log, LogLevel.ERROR))
        {
            write(log, LogLevel.ERROR, message, null);
        }
    }

    public static void logError(Throwable e, ILogger log)
    {
        if (isEnabled(log, LogLevel.ERROR))
        {
            write(log, LogLevel.ERROR, String.valueOf(e), stackTrace(e));
        }
    }

    private static boolean isEnabled(ILogger log, LogLevel level)
    {
        if (null == log)
        {
            return false;
        }
        // Read once so the level cannot change between the null check and the comparison.
        LogLevel current = log.getLogLevel();
        // Levels compare by ordinal, from OFF 0 to TRACE 6, so a logger at INFO (4) writes INFO,
        // WARNING and ERROR entries but not DEBUG (5) or TRACE (6).
        return null != current && current.ordinal() >= level.ordinal();
    }

    /** Writes the entry with the class and method of the caller of the public LogUtilities method. */
    private static void write(ILogger log, LogLevel level, String message, String detail)
    {
        // [0] write, [1] public LogUtilities method, [2] its caller
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 2 is the caller only because every public method calls write directly; adding a
        // helper method between them would shift the caller to index 3.
        String className = (stack.length > 2) ? stack[2].getClassName() : "";
        String methodName = (stack.length > 2) ? stack[2].getMethodName() : "";
        // The public methods pass only TRACE, DEBUG, INFO, WARNING or ERROR, so the default case
        // handles ERROR.
        switch (level)
        {
            case TRACE:
                log.logTrace(className, methodName, message, detail);
                break;
            case DEBUG:
                log.logDebug(className, methodName, message, detail);
                break;
            case INFO:
                log.logInfo(className, methodName, message, detail);
                break;
            case WARNING:
                log.logWarning(className, methodName, message, detail);
                break;
            default:
                log.logError(className, methodName, message, detail);
                break;
        }
    }

    private static String stackTrace(Throwable e)
    {
        // A null throwable gives a null detail, and String.valueOf turns its message into the text
        // "null".
        if (null == e)
        {
            return null;
        }
        StringWriter sw = new StringWriter();
        // printStackTrace also prints the causes and any suppressed exceptions, so the detail can
        // run to many lines.
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
