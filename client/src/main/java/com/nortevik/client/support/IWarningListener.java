package com.nortevik.client.support;

import java.util.Locale;

/**
 * Receives the warnings posted while the driver works, and gives the message source and locale to load
 * messages with.
 */
public interface IWarningListener
{
    /**
     * @return the message source.
     */
    IMessageSource getMessageSource();

    /**
     * @return the locale of the messages.
     */
    Locale getLocale();

    /**
     * @param warning the warning to record.
     */
    void postWarning(Warning warning);
}
