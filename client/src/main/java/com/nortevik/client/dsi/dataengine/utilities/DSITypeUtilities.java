package com.nortevik.client.dsi.dataengine.utilities;

import com.nortevik.client.dsi.exceptions.IncorrectTypeException;

import java.sql.Types;
import java.util.Arrays;

/**
 * Static helpers that put character and binary values into a {@link DataWrapper} in pieces, as
 * IResultSet.getData(column, offset, maxSize, data) asks for them.
 */
public final class DSITypeUtilities {
    private DSITypeUtilities() {
    }

    /**
     * Puts the part of value starting at character offset, at most maxLength characters long
     * (all of it when maxLength is negative), into data as VARCHAR; NULL when value is null.
     *
     * @return Whether characters remain after the part given.
     */
    public static boolean outputVarCharStringData(String value, DataWrapper data, long offset, long maxLength) {
        if (null == value) {
            data.setNull(Types.VARCHAR);
            return false;
        }
        int start = (int) Math.min(offset, value.length());
        int end = (0 > maxLength) ? value.length() : (int) Math.min(value.length(), start + maxLength);
        data.setVarChar(value.substring(start, end));
        return end < value.length();
    }

    /**
     * Puts the part of value starting at byte offset, at most maxLength bytes long (all of it when
     * maxLength is negative), into data as sqlType; NULL when value is null.
     *
     * @return Whether bytes remain after the part given.
     * @throws IncorrectTypeException When sqlType is not a binary type.
     */
    public static boolean outputBytes(byte[] value, DataWrapper data, long offset, long maxLength, short sqlType)
        throws IncorrectTypeException {
        if (!TypeUtilities.isBinaryType(sqlType)) {
            throw new IncorrectTypeException();
        }
        if (null == value) {
            data.setNull(sqlType);
            return false;
        }
        int start = (int) Math.min(offset, value.length);
        int end = (0 > maxLength) ? value.length : (int) Math.min(value.length, start + maxLength);
        data.setData(sqlType, Arrays.copyOfRange(value, start, end));
        return end < value.length;
    }
}
