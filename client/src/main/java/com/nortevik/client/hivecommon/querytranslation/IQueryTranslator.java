package com.nortevik.client.hivecommon.querytranslation;

import com.nortevik.client.hivecommon.core.HiveJDBCCommonConnection;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Translates SQL the application sends into the server's dialect when native queries are off
 * (HiveJDBCCommonDriver.getQueryTranslator): the data engine has the SQL engine build the statement's AE tree, and
 * the translator generates the server's query from it.
 */
public interface IQueryTranslator
{
    /**
     * @param statements the AE tree of the statement
     * @param connection the connection, whose settings and custom scalar functions the translation follows
     * @return the statement in the server's dialect, with the parameter markers of the statement in their order
     * @throws ErrorException HIVE_TRANSLATION_ERR when the statement has a part the dialect cannot express
     */
    String translate(AEStatements statements, HiveJDBCCommonConnection connection) throws ErrorException;
}
