package com.nortevik.client.hivecommon.dataengine;

/**
 * Factory of a platform's custom scalar function helpers for query translation
 * (HiveJDBCCommonConnection.getScalarFnHelper; the Spark connection has none). The driver calls no member of it yet.
 */
public interface IHiveCustomScalarFnFactory
{
}
