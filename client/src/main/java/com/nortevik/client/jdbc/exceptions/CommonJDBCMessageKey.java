package com.nortevik.client.jdbc.exceptions;

/**
 * Message keys of the common JDBC component (105); the texts are in
 * {@code com/nortevik/client/jdbc/exceptions/messages.properties}, registered by DSDriver.
 */
public enum CommonJDBCMessageKey
{
    CONN_BAD_PROPERTY,
    CONN_GENERAL_ERR,
    CONN_LOGINTIMEOUT_ERR,
    FAILURE_OAUTH_REQUEST,
    FAKE_TRANSACTION_SUPPORT_ERROR,
    INVALID_ASSERTION_ALGORITHM_ERROR,
    SET_AUTO_COMMIT_ERROR,
    UNSUPPORTED_OPERATION_ERR
}
