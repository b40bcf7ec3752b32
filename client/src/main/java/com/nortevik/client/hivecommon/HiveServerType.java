package com.nortevik.client.hivecommon;

/**
 * Enum defining the different Hive server types supported.
 * For example: HiveServer1 or HiveServer2.
 */
public enum HiveServerType
{
    /**
     * HiveServer2 has ordinal 1, not 2. The text value "2" is kept separately as
     * HIVE_SERVER2_TYPE_VALUE.
     */
    HiveServer1,
    HiveServer2;
}
