package com.nortevik.client.jdbc.jdbc42.utilities;

import java.sql.SQLType;

/**
 * The driver's own SQL types beyond java.sql.JDBCType, accepted by setObject(..., SQLType). The
 * servers' types all map to JDBCType, so the driver defines none.
 */
public enum CustomSqlTypes implements SQLType {
    ;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getVendor() {
        return "com.nortevik.client";
    }

    @Override
    public Integer getVendorTypeNumber() {
        return ordinal();
    }
}
