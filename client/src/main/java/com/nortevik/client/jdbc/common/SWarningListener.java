package com.nortevik.client.jdbc.common;

import com.nortevik.client.support.IMessageSource;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.exceptions.ExceptionUtilities;
import com.nortevik.client.utilities.FunctionID;

import java.sql.SQLWarning;
import java.util.Locale;

/**
 * The warning listener of a JDBC connection or statement: it turns each posted {@link Warning} into a
 * {@link SQLWarning} (message loaded from the message source, native error code from its text) and chains them
 * until they are cleared.
 */
public class SWarningListener implements IWarningListener {

    private final IMessageSource m_messageSource;

    private final Locale m_locale;

    private SQLWarning m_warnings = null;

    /**
     * @param messageSource the message source of the warnings' texts.
     * @param locale the locale of the texts.
     */
    public SWarningListener(IMessageSource messageSource, Locale locale) {
        m_messageSource = messageSource;
        m_locale = locale;
    }

    @Override
    public IMessageSource getMessageSource() {
        return m_messageSource;
    }

    @Override
    public Locale getLocale() {
        return m_locale;
    }

    @Override
    public synchronized void postWarning(Warning warning) {
        String message = warning.getMessage(m_messageSource, m_locale);
        SQLWarning sqlWarning =
            new SQLWarning(message, warning.getSQLState(), ExceptionUtilities.parseNativeErrorCode(message));
        if (null == m_warnings) {
            m_warnings = sqlWarning;
        } else {
            m_warnings.setNextWarning(sqlWarning);
        }
    }

    /**
     * @return the first of the chained warnings, or null if there are none.
     */
    public synchronized SQLWarning getWarnings() {
        return m_warnings;
    }

    /**
     * Clears the warnings.
     */
    public synchronized void clear() {
        m_warnings = null;
    }

    /**
     * Clears the warnings before a function runs, so that afterwards only the warnings it posted are reported.
     *
     * @param function the function about to run.
     */
    public void clearAndSetFunction(FunctionID function) {
        clear();
    }
}
