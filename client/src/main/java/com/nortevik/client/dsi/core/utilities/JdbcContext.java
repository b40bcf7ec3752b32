package com.nortevik.client.dsi.core.utilities;

/**
 * Contains expectations of JDBC contexts. Modeled in similar way to
 * OdbcContext (OdbcContext also extends base class DataAccessApiContext).
 */
public abstract class JdbcContext extends DataAccessApiContext
{
    /**
     * Indicates the environment is JDBC-dependent.
     */
    @Override
    final public Api GetApi()
    {
        // Final, so no JDBC context subclass can report a different API.
        return Api.JDBC;
    }
}
