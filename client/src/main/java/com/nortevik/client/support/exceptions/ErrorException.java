package com.nortevik.client.support.exceptions;

import com.nortevik.client.support.IMessageSource;

import java.util.Locale;

/**
 * The driver's checked error. It carries a SQLSTATE and either a preformatted message with its native error
 * code, or a message key of a component (1 JDBC, 2 DSI, 7 SQL engine, 101 Hive, 105 common JDBC) with its
 * parameters. A keyed message is loaded lazily by {@link #loadMessage(IMessageSource, Locale)}; until then
 * {@link #getMessage()} returns the key itself. The native error code of a keyed message is read from the loaded
 * text (the number in its first parentheses).
 */
public class ErrorException extends Exception
{
    private static final long serialVersionUID = 3218853298394658376L;

    /** Component id of an exception built from a preformatted message. */
    private static final int PREFORMATTED = -1;

    private final String m_sqlState;

    private final int m_componentId;

    private final String m_messageKeyOrText;

    private final String[] m_messageParams;

    private int m_nativeErrorCode;

    private String m_loadedMessage;

    private ExceptionType m_exceptionType = ExceptionType.DEFAULT;

    // Constructors: a state (DiagState or SQLSTATE) with either a component id, message key and optional
    // parameters, or a preformatted message and its native error code. Row and column numbers are accepted
    // for the callers' shapes; they are not part of the message.

    public ErrorException(DiagState state, int componentId, String messageKey)
    {
        this(state.getSQLState(), componentId, messageKey, null, 0, null);
    }

    public ErrorException(DiagState state, int componentId, String messageKey, long rowNumber, int columnNumber)
    {
        this(state.getSQLState(), componentId, messageKey, null, 0, null);
    }

    public ErrorException(DiagState state, int componentId, String messageKey, long rowNumber, int columnNumber, Throwable cause)
    {
        this(state.getSQLState(), componentId, messageKey, null, 0, cause);
    }

    public ErrorException(DiagState state, int componentId, String messageKey, String[] messageParams)
    {
        this(state.getSQLState(), componentId, messageKey, messageParams, 0, null);
    }

    public ErrorException(DiagState state, int componentId, String messageKey, String[] messageParams, long rowNumber, int columnNumber)
    {
        this(state.getSQLState(), componentId, messageKey, messageParams, 0, null);
    }

    public ErrorException(DiagState state, int componentId, String messageKey, String[] messageParams, long rowNumber, int columnNumber, Throwable cause)
    {
        this(state.getSQLState(), componentId, messageKey, messageParams, 0, cause);
    }

    public ErrorException(DiagState state, int componentId, String messageKey, String[] messageParams, Throwable cause)
    {
        this(state.getSQLState(), componentId, messageKey, messageParams, 0, cause);
    }

    public ErrorException(DiagState state, int componentId, String messageKey, Throwable cause)
    {
        this(state.getSQLState(), componentId, messageKey, null, 0, cause);
    }

    public ErrorException(DiagState state, String message, int nativeErrorCode)
    {
        this(state.getSQLState(), PREFORMATTED, message, null, nativeErrorCode, null);
    }

    public ErrorException(DiagState state, String message, int nativeErrorCode, long rowNumber, int columnNumber)
    {
        this(state.getSQLState(), PREFORMATTED, message, null, nativeErrorCode, null);
    }

    public ErrorException(DiagState state, String message, int nativeErrorCode, long rowNumber, int columnNumber, Throwable cause)
    {
        this(state.getSQLState(), PREFORMATTED, message, null, nativeErrorCode, cause);
    }

    public ErrorException(String sqlState, int componentId, String messageKey)
    {
        this(sqlState, componentId, messageKey, null, 0, null);
    }

    public ErrorException(String sqlState, int componentId, String messageKey, long rowNumber, int columnNumber)
    {
        this(sqlState, componentId, messageKey, null, 0, null);
    }

    public ErrorException(String sqlState, int componentId, String messageKey, long rowNumber, int columnNumber, Throwable cause)
    {
        this(sqlState, componentId, messageKey, null, 0, cause);
    }

    public ErrorException(String sqlState, int componentId, String messageKey, String[] messageParams)
    {
        this(sqlState, componentId, messageKey, messageParams, 0, null);
    }

    public ErrorException(String sqlState, int componentId, String messageKey, String[] messageParams, long rowNumber, int columnNumber)
    {
        this(sqlState, componentId, messageKey, messageParams, 0, null);
    }

    public ErrorException(String sqlState, int componentId, String messageKey, String[] messageParams, long rowNumber, int columnNumber, Throwable cause)
    {
        this(sqlState, componentId, messageKey, messageParams, 0, cause);
    }

    public ErrorException(String sqlState, int componentId, String messageKey, String[] messageParams, Throwable cause)
    {
        this(sqlState, componentId, messageKey, messageParams, 0, cause);
    }

    public ErrorException(String sqlState, int componentId, String messageKey, Throwable cause)
    {
        this(sqlState, componentId, messageKey, null, 0, cause);
    }

    public ErrorException(String sqlState, String message, int nativeErrorCode)
    {
        this(sqlState, PREFORMATTED, message, null, nativeErrorCode, null);
    }

    public ErrorException(String sqlState, String message, int nativeErrorCode, long rowNumber, int columnNumber)
    {
        this(sqlState, PREFORMATTED, message, null, nativeErrorCode, null);
    }

    public ErrorException(String sqlState, String message, int nativeErrorCode, long rowNumber, int columnNumber, Throwable cause)
    {
        this(sqlState, PREFORMATTED, message, null, nativeErrorCode, cause);
    }

    private ErrorException(
        String sqlState,
        int componentId,
        String messageKeyOrText,
        String[] messageParams,
        int nativeErrorCode,
        Throwable cause)
    {
        m_sqlState = sqlState;
        m_componentId = componentId;
        m_messageKeyOrText = messageKeyOrText;
        m_messageParams = (null == messageParams) ? new String[0] : messageParams;
        m_nativeErrorCode = nativeErrorCode;
        if (null != cause)
        {
            initCause(cause);
        }
    }

    /**
     * Loads the message of a keyed exception from the message source in the given locale, and reads its native
     * error code. Does nothing for a preformatted message or without a message source.
     *
     * @param messageSource the message source, may be null.
     * @param locale the locale, may be null (default locale).
     */
    public void loadMessage(IMessageSource messageSource, Locale locale)
    {
        if (hasPreformattedMessage() || null == messageSource)
        {
            return;
        }
        m_loadedMessage = messageSource.loadMessage(locale, m_componentId, m_messageKeyOrText, (Object[])m_messageParams);
        m_nativeErrorCode = ExceptionUtilities.parseNativeErrorCode(m_loadedMessage);
    }

    /**
     * @return true when this exception was built from a preformatted message rather than a message key.
     */
    public boolean hasPreformattedMessage()
    {
        return PREFORMATTED == m_componentId;
    }

    /**
     * Returns the native error code, loading the message first if it is keyed and not loaded yet.
     *
     * @param messageSource the message source to load with, may be null (no loading).
     * @param locale the locale, may be null.
     * @return the native error code, or 0 when unknown.
     */
    public int getNativeErrorCode(IMessageSource messageSource, Locale locale)
    {
        if (null == m_loadedMessage)
        {
            loadMessage(messageSource, locale);
        }
        return m_nativeErrorCode;
    }

    /**
     * @return the loaded message, or the message key / preformatted text when nothing was loaded.
     */
    @Override
    public String getMessage()
    {
        return (null != m_loadedMessage) ? m_loadedMessage : m_messageKeyOrText;
    }

    /**
     * @return the message key, or the text of a preformatted message.
     */
    public String getMessageKeyOrText()
    {
        return m_messageKeyOrText;
    }

    /**
     * @return the message parameters (never null).
     */
    public String[] getMessageParams()
    {
        return m_messageParams;
    }

    /**
     * @return the SQLSTATE.
     */
    public String getSQLState()
    {
        return m_sqlState;
    }

    /**
     * @return the kind of SQLException this error becomes.
     */
    public ExceptionType getExceptionType()
    {
        return m_exceptionType;
    }

    /**
     * @param exceptionType the kind of SQLException this error becomes.
     */
    public void setExceptionType(ExceptionType exceptionType)
    {
        m_exceptionType = (null == exceptionType) ? ExceptionType.DEFAULT : exceptionType;
    }
}
