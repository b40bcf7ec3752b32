package com.nortevik.client.hivecommon.querytranslation;

/**
 * Translates SQL the application sends into the server's dialect when native queries are off
 * (HiveJDBCCommonDriver.getQueryTranslator). The driver calls no member of it yet.
 */
public interface IQueryTranslator
{
}
