package com.nortevik.client.hivecommon.querytranslation;

/**
 * Generates server queries from the SQL engine's trees (HiveJDBCCommonDriver.getQueryGenerator; the Spark
 * drivers have none). The driver calls no member of it yet.
 */
public interface IQueryGenerator
{
}
