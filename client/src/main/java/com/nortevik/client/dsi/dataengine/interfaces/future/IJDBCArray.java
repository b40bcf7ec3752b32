/*
 * Extends java.sql.Array so the same object can also hand back an IArray through getDSIArray.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;

import java.sql.Array;

public interface IJDBCArray extends Array {

    IArray getDSIArray();
}
