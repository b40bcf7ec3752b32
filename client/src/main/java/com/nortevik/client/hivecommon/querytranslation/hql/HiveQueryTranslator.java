package com.nortevik.client.hivecommon.querytranslation.hql;

import com.nortevik.client.hivecommon.querytranslation.IQueryTranslator;

/**
 * The query translator of the Spark drivers (HiveQL dialect). The driver calls no member of it yet: statements
 * run natively (see HiveJDBCDataEngine), so it has no translation of its own.
 */
public class HiveQueryTranslator implements IQueryTranslator
{
}
