/*
 * Sorts strings through one shared stateless instance, placing null before any non-null string.
 */
package com.nortevik.client.dsi.utilities;

import java.util.Comparator;

/**
 * Orders strings with null first.
 */
public final class NullSafeStringComparator implements Comparator<String>
{
    public static final NullSafeStringComparator INSTANCE = new NullSafeStringComparator();

    private NullSafeStringComparator()
    {
    }

    @Override
    public int compare(String s1, String s2)
    {
        if (null == s1 || null == s2)
        {
            // Both null gives 0, only s1 null gives -1, only s2 null gives 1.
            return (null == s1) ? ((null == s2) ? 0 : -1) : 1;
        }
        return s1.compareTo(s2);
    }
}
