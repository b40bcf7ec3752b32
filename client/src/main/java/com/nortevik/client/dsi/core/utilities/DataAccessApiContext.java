package com.nortevik.client.dsi.core.utilities;

/**
 * The package-private constructor means only classes in this package can extend it.
 */
public abstract class DataAccessApiContext
{
    /*
     * The data access APIs a context can belong to, so that the DSI components
     * that need to differentiate between JDBC or ODBC can do so.
     */
    public enum Api
    {
        ODBC,
        OLEDB,
        JDBC,
        ADO_NET;
    }

    /**
     * Used by subclasses.
     */
    DataAccessApiContext()
    {
    }

    /**
     * Gets the API for the context.
     */
    public abstract Api GetApi();
}
