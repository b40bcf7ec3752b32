package com.nortevik.client.support.exceptions;

import java.sql.ClientInfoStatus;

/**
 * Why a client info property could not be set; maps onto {@link ClientInfoStatus}.
 */
public enum FailedPropertiesReason
{
    REASON_UNKNOWN(ClientInfoStatus.REASON_UNKNOWN),
    REASON_UNKNOWN_PROPERTY(ClientInfoStatus.REASON_UNKNOWN_PROPERTY),
    REASON_VALUE_INVALID(ClientInfoStatus.REASON_VALUE_INVALID),
    REASON_VALUE_TRUNCATED(ClientInfoStatus.REASON_VALUE_TRUNCATED);

    private final ClientInfoStatus m_status;

    private FailedPropertiesReason(ClientInfoStatus status)
    {
        m_status = status;
    }

    /**
     * @return the JDBC client info status for this reason.
     */
    public ClientInfoStatus getClientInfoStatus()
    {
        return m_status;
    }
}
