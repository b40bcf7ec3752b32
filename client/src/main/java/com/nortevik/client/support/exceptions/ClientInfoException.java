package com.nortevik.client.support.exceptions;

import java.util.Map;

/**
 * Error raised when client info properties cannot be set; it becomes a SQLClientInfoException carrying the
 * failed properties.
 */
public class ClientInfoException extends ErrorException
{
    private static final long serialVersionUID = -2305420418209322731L;

    private final Map<String, FailedPropertiesReason> m_failedProperties;

    /**
     * @param componentId the component of the message key.
     * @param messageKey the message key.
     * @param messageParams the message parameters.
     * @param failedProperties the properties that failed, with the reason.
     */
    public ClientInfoException(
        int componentId,
        String messageKey,
        String[] messageParams,
        Map<String, FailedPropertiesReason> failedProperties)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageParams);
        m_failedProperties = failedProperties;
        setExceptionType(ExceptionType.CLIENT_INFO);
    }

    /**
     * @return the properties that failed, with the reason.
     */
    public Map<String, FailedPropertiesReason> getFailedProperties()
    {
        return m_failedProperties;
    }
}
