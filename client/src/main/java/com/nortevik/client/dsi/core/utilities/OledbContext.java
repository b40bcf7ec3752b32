package com.nortevik.client.dsi.core.utilities;

/**
 * Subclass of the ApiContext which indicates that the environment is OLE DB dependent.
 */
public abstract class OledbContext extends DataAccessApiContext
{
    /**
     * Used by subclasses.
     */
    public OledbContext()
    {
    }

    /**
     * Gets the API for the context.
     */
    @Override
    public Api GetApi()
    {
        // Not final, so an OLE DB subclass could override the reported API.
        return Api.OLEDB;
    }
}
