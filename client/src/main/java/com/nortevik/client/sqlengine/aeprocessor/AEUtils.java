package com.nortevik.client.sqlengine.aeprocessor;

import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;

/**
 * Type helpers of the AE tree's builders and of the nodes that they lead to.
 */
public final class AEUtils
{
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AEUtils()
    {
    }

    /**
     * @param type a java.sql.Types code
     * @return whether the type is an exact, integer or approximate number
     */
    public static boolean isTypeNumeric(short type)
    {
        return TypeUtilities.isNumberType(type);
    }
}
