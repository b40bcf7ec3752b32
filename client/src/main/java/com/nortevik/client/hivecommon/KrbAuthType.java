package com.nortevik.client.hivecommon;

/**
 * The Enum KrbAuthType.
 */
public enum KrbAuthType
{
    /**
     * Autodetect the Kerberos credentials to use.
     */
    AUTO_DETECT,

    /**
     * Take credentials from the JAAS contexts.
     */
    JAAS,

    /**
     * Enum value for Kerberos with ticket cache.
     */
    TICKET_CACHE;
}
