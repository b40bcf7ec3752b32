/*
 * Immutable holder for a database product name and product version string, both set once in the
 * constructor and returned unchanged by the getters; null arguments are stored as given.
 */
package com.nortevik.client.hivecommon;

public class DatabaseMetadataInfo 
{
    private final String dbmdProductName;
    private final String dbmdProductVersion;
    
    
    public DatabaseMetadataInfo(String dbmdProductName , String dbmdProductVersion)
    {
        this.dbmdProductName = dbmdProductName;    
        this.dbmdProductVersion = dbmdProductVersion;
    }


    public String getDbmdProductName()
    {
        return dbmdProductName;
    }


    public String getDbmdProductVersion()
    {
        return dbmdProductVersion;
    }    
}
