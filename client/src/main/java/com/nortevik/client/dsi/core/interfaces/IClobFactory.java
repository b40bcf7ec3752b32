package com.nortevik.client.dsi.core.interfaces;

import java.sql.Clob;

/**
 * <P>Creates clobs provided an IConnection from which the ClobFactory was extracted. The reason this is a factory is
 * because clobs cannot exist indepent from a connection and a database base to database basis implementation of the clob
 * is necessary. For example, PostgreSQL stores CLOBs in a catalog file, so PostgreSQL will need to provide handles to said
 * catalog file.</P>
 */
public interface IClobFactory
{
    /**
     * Create a clob for a connection
     * @return The constructed clob
     */
    Clob createClob();
}
