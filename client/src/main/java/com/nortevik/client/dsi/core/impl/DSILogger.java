package com.nortevik.client.dsi.core.impl;

import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogLevel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The driver's logger. It writes the entries up to its level to the file {@code <logPath>/<name>.log} when a log
 * path is given, or to the standard error stream otherwise; a namespace, when given, keeps only the entries of
 * classes in that package. The default level is OFF (nothing is written).
 */
public class DSILogger implements ILogger
{
    private final String m_name;

    private final LogLevel m_level;

    private final String m_logPath;

    private final String m_namespace;

    private Locale m_locale = Locale.getDefault();

    /**
     * Creates a logger that writes nothing.
     *
     * @param name the log name.
     */
    public DSILogger(String name)
    {
        this(name, LogLevel.OFF, null, null);
    }

    /**
     * Creates a logger that writes to the standard error stream.
     *
     * @param name the log name.
     * @param level the level up to which entries are written.
     */
    public DSILogger(String name, LogLevel level)
    {
        this(name, level, null, null);
    }

    /**
     * @param name the log name (the file name without ".log").
     * @param level the level up to which entries are written.
     * @param logPath the directory of the log file; null or empty to write to the standard error stream.
     * @param namespace the package whose entries are written; null or empty for all.
     */
    public DSILogger(String name, LogLevel level, String logPath, String namespace)
    {
        m_name = name;
        m_level = (null == level) ? LogLevel.OFF : level;
        m_logPath = logPath;
        m_namespace = namespace;
    }

    @Override
    public LogLevel getLogLevel()
    {
        return m_level;
    }

    @Override
    public void setLocale(Locale locale)
    {
        m_locale = locale;
    }

    @Override
    public void logTrace(String className, String methodName, String message, String detail)
    {
        write(LogLevel.TRACE, className, methodName, message, detail);
    }

    @Override
    public void logDebug(String className, String methodName, String message, String detail)
    {
        write(LogLevel.DEBUG, className, methodName, message, detail);
    }

    @Override
    public void logInfo(String className, String methodName, String message, String detail)
    {
        write(LogLevel.INFO, className, methodName, message, detail);
    }

    @Override
    public void logWarning(String className, String methodName, String message, String detail)
    {
        write(LogLevel.WARNING, className, methodName, message, detail);
    }

    @Override
    public void logError(String className, String methodName, String message, String detail)
    {
        write(LogLevel.ERROR, className, methodName, message, detail);
    }

    private synchronized void write(LogLevel level, String className, String methodName, String message, String detail)
    {
        if (LogLevel.OFF == m_level || level.ordinal() > m_level.ordinal())
        {
            return;
        }
        if (null != m_namespace && !m_namespace.isEmpty() && (null == className || !className.startsWith(m_namespace)))
        {
            return;
        }
        StringBuilder entry = new StringBuilder();
        entry.append(new SimpleDateFormat("MMM dd HH:mm:ss.SSS", m_locale).format(new Date()))
            .append(' ').append(level).append(' ')
            .append(Thread.currentThread().getId()).append(' ')
            .append(className).append('.').append(methodName).append(": ")
            .append(message).append(System.lineSeparator());
        if (null != detail)
        {
            entry.append(detail).append(System.lineSeparator());
        }
        if (null == m_logPath || m_logPath.isEmpty())
        {
            PrintStream err = System.err;
            err.print(entry);
            return;
        }
        try (Writer out = new FileWriter(new File(m_logPath, m_name + ".log"), true))
        {
            out.write(entry.toString());
        }
        catch (IOException e)
        {
            // A log that cannot be written must not break the driver.
        }
    }
}
