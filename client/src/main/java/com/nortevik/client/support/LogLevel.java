package com.nortevik.client.support;

/**
 * Logging levels, from OFF (0) to TRACE (6), as set by the LogLevel connection property.
 */
public enum LogLevel
{
    OFF,
    FATAL,
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    TRACE;

    /**
     * Parses a LogLevel setting: a number 0-6 or a level name (case-insensitive, WARN accepted).
     *
     * @param value the setting value.
     * @return the level, OFF when the value is not a level.
     */
    public static LogLevel getLogLevel(String value)
    {
        if (null == value)
        {
            return OFF;
        }
        String v = value.trim().toUpperCase(java.util.Locale.ROOT);
        try
        {
            int n = Integer.parseInt(v);
            return (n >= 0 && n < values().length) ? values()[n] : OFF;
        }
        catch (NumberFormatException e)
        {
            // Not a number: try the name.
        }
        if ("WARN".equals(v))
        {
            return WARNING;
        }
        for (LogLevel level : values())
        {
            if (level.name().equals(v))
            {
                return level;
            }
        }
        return OFF;
    }
}
