/*
 * Lists the Spark server versions behind IServerVersion: AUTO first, then releases from 0.9 to
 * 3.1.
 */
package com.nortevik.client.spark.core;

import com.nortevik.client.hivecommon.IServerVersion;

/**
 * An enum for Spark server versions.
 */
public enum SparkJDBCServerVersion implements IServerVersion {
    AUTO,
    S_0_9,
    S_1_0,
    S_1_1,
    S_1_1_0,
    S_1_2,
    S_1_3,
    S_1_4,
    S_1_5,
    S_1_5_2,
    S_1_6,
    S_2_0,
    S_2_1,
    S_2_2,
    S_3_0,
    S_3_1,
}
