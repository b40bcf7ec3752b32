package com.nortevik.client.hivecommon.model;

/**
 * One entry of a driver's custom type coercion (HiveJDBCCommonDriver.s_typeCoercionMapping). The Spark drivers
 * define none, so the mapping stays null and the type has no members yet.
 */
public class TypeCoercionMap
{
}
