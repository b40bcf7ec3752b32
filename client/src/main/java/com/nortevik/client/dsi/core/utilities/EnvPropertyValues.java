package com.nortevik.client.dsi.core.utilities;

/**
 *
 * Static properties that are made global for DSI and driver.
 */
public class EnvPropertyValues
{
    public static final int DSI_PROP_TRUE = 1;
    public static final int DSI_PROP_FALSE = 0;
    /**
     * Access-API codes count up from zero: ODBC 0, JDBC 1, ADO.NET 2, OLE DB 3. This order differs
     * from the Api enum's.
     */
    public static final int DSI_DAA_ODBC = 0;
    public static final int DSI_DAA_JDBC = DSI_DAA_ODBC + 1;
    public static final int DSI_DAA_ADO_NET = DSI_DAA_JDBC + 1;
    public static final int DSI_DAA_OLE_DB = DSI_DAA_ADO_NET + 1;

    /*
     * The following are the JDBC versions numbers being utilized.
     */
    public static final int JDBC_4 = 40;
    public static final int JDBC_41 = 41;
    public static final int JDBC_42 = 42;
    public static final int JDBC_43 = 43;
}
