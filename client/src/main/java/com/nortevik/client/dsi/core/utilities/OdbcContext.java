package com.nortevik.client.dsi.core.utilities;

import java.nio.charset.Charset;

/**
 * Utility class for passing API-related information from driver manager to
 * individual driver.
 */

public abstract class OdbcContext extends DataAccessApiContext
{
    /**
     * Subclasses must provide the charset of the SQLCHARs.
     */
    public abstract Charset
        getSqlCCharEncoding();

    /**
     * Subclasses must provide the maximum byte size of each encoded char to
     * parse.
     */
    public abstract byte
        getSqlCCharMaxCodepointSize();

    /**
     * Subclasses must provide the charset of the SQLWCHARs.
     */
    public abstract Charset
        getSqlCWCharEncoding();

    /**
     * Subclasses must provide the maximum byte size of each encoded wide char
     * to parse.
     */
    public abstract byte
        getSqlCWCharMaxCodepointSize();

    /**
     * Indicates the environment is ODBC-dependent.
     */
    @Override
    final public Api
        GetApi()
    {
        // Final, unlike in OledbContext, so every ODBC context reports ODBC. Subclasses supply
        // only the charsets and maximum byte sizes per char.
        return Api.ODBC;
    }
}
