package com.nortevik.client.hivecommon.dataengine;

import java.util.List;

/**
 * A platform's custom scalar functions for query translation (HiveJDBCCommonConnection.getScalarFnHelper; the
 * Spark connection has none): the query translator asks it first for each scalar function call.
 */
public interface IHiveCustomScalarFnFactory
{
    /**
     * @param name the function's name as written (upper case for a JDBC escape function)
     * @param arguments the arguments, already in the server's dialect
     * @return the call in the server's dialect, or null to translate it as usual
     */
    String translateScalarFn(String name, List<String> arguments);
}
