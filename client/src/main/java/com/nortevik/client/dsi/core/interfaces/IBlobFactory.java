package com.nortevik.client.dsi.core.interfaces;

import java.sql.Blob;

/**
 * <P>Creates blobs provided an IConnection from which the BlobFactory was extracted. The reason this is a factory is
 * because blobs cannot exist indepent from a connection and a database base to database basis implementation of the blob
 * is necessary. For example, PostgreSQL stores BLOBs in a catalog file, so PostgreSQL will need to provide handles to said
 * catalog file.</P>
 */
public interface IBlobFactory
{
    /**
     * Create a blob for a connection
     * @return The constructed blob
     */
    Blob createBlob();
}
