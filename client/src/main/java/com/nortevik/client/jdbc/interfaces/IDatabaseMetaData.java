package com.nortevik.client.jdbc.interfaces;

import java.sql.DatabaseMetaData;

/**
 * The DatabaseMetaData of this driver's connections.
 */
public interface IDatabaseMetaData extends DatabaseMetaData
{
}
