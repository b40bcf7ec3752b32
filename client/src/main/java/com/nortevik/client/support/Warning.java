package com.nortevik.client.support;

import java.util.Locale;

/**
 * A warning posted to an {@link IWarningListener}: its code, the message key (or literal text) of a component with
 * its parameters. The message is loaded by
 * {@link #getMessage(IMessageSource, Locale)}; its native error code is the number in the
 * message's first parentheses (ExceptionUtilities.parseNativeErrorCode).
 */
public class Warning
{
    private final WarningCode m_code;

    private final int m_componentId;

    private final String m_messageKeyOrText;

    private final String[] m_messageParams;

    public Warning(WarningCode code, int componentId, String messageKeyOrText)
    {
        this(code, componentId, messageKeyOrText, null);
    }

    public Warning(WarningCode code, int componentId, String messageKey, String[] messageParams)
    {
        m_code = code;
        m_componentId = componentId;
        m_messageKeyOrText = messageKey;
        m_messageParams = (null == messageParams) ? new String[0] : messageParams;
    }

    /** A warning about the given row and column (these are not part of the message). */
    public Warning(WarningCode code, int componentId, String messageKey, long rowNumber, int columnNumber)
    {
        this(code, componentId, messageKey, null);
    }

    /**
     * @param messageSource the message source, may be null (then the key or text is returned).
     * @param locale the locale, may be null.
     * @return the loaded message.
     */
    public String getMessage(IMessageSource messageSource, Locale locale)
    {
        if (null == messageSource)
        {
            return m_messageKeyOrText;
        }
        return messageSource.loadMessage(locale, m_componentId, m_messageKeyOrText, (Object[])m_messageParams);
    }

    /**
     * @return the SQLSTATE of the warning's code.
     */
    public String getSQLState()
    {
        return m_code.getSQLState();
    }
}
