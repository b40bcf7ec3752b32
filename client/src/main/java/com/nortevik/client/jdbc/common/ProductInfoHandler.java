/*
 * Keeps none of its brand, OEM or driver-class arguments, and its license check returns without
 * doing anything.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.impl.DSIDriver;

public final class ProductInfoHandler {

    public ProductInfoHandler(
        final String brandCode, 
        final String brandName,
        final String oemId,
        final Class<? extends DSIDriver> driverClass
    ) {
    }
    
    public void validateLicense() {
    }
}
