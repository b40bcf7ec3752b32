package com.nortevik.client.support.exceptions;

/**
 * Builds {@link ErrorException}s with message keys of one component (e.g. 2 DSI, 101 Hive, 105 common JDBC).
 */
public class ExceptionBuilder
{
    private final int m_componentId;

    /**
     * @param componentId the component whose message bundle holds the keys.
     */
    public ExceptionBuilder(int componentId)
    {
        m_componentId = componentId;
    }

    /**
     * @param messageKey the message key.
     * @return a general error with the key.
     */
    public ErrorException createGeneralException(String messageKey)
    {
        return new ErrorException(DiagState.DIAG_GENERAL_ERROR, m_componentId, messageKey);
    }

    /**
     * @param messageKey the message key.
     * @param messageParam the one message parameter.
     * @return a general error with the key.
     */
    public ErrorException createGeneralException(String messageKey, String messageParam)
    {
        return createGeneralException(messageKey, new String[] { messageParam });
    }

    /**
     * @param messageKey the message key.
     * @param messageParams the message parameters.
     * @return a general error with the key.
     */
    public ErrorException createGeneralException(String messageKey, String[] messageParams)
    {
        return new ErrorException(DiagState.DIAG_GENERAL_ERROR, m_componentId, messageKey, messageParams);
    }

    /**
     * @param messageKey the message key.
     * @param exceptionType the kind of SQLException the error becomes.
     * @return a general error with the key.
     */
    public ErrorException createGeneralException(String messageKey, ExceptionType exceptionType)
    {
        ErrorException e = createGeneralException(messageKey);
        e.setExceptionType(exceptionType);
        return e;
    }
}
