package com.nortevik.client.sqlengine.executor.etree.util;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.utilities.SQLEngineMessageKey;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;

import java.util.Arrays;

/**
 * Cuts a character or binary value down to the part of it that a data request asks for: from an offset, at most a
 * number of bytes (-1 for all), two bytes a character.
 */
public final class DataRetrievalUtil
{
    private DataRetrievalUtil()
    {
    }

    /**
     * @param data holds the whole character value, and then the part asked for
     * @return whether more of the value is left after the part
     */
    public static boolean retrieveCharData(ISqlDataWrapper data, long offset, long maxSize)
    {
        return retrieveCharData(data, offset, maxSize, -1, null);
    }

    /**
     * @param columnLength the characters the column holds, 0 or less for no limit; a longer value is cut to it,
     *        with a warning
     * @param listener gets the warning, may be null
     * @return whether more of the value is left after the part
     */
    public static boolean retrieveCharData(
        ISqlDataWrapper data,
        long offset,
        long maxSize,
        long columnLength,
        IWarningListener listener)
    {
        if (data.isNull())
        {
            return false;
        }
        String value = data.getChar();
        int length = cut(value.length(), columnLength, listener);
        int start = (int) Math.min(length, offset / 2);
        int end = end(start, length, (maxSize < 0) ? -1 : maxSize / 2);
        data.setChar(value.substring(start, end));
        return end < length;
    }

    /**
     * @param data holds the whole binary value, and then the part asked for
     * @return whether more of the value is left after the part
     */
    public static boolean retrieveBinaryData(ISqlDataWrapper data, long offset, long maxSize)
    {
        return retrieveBinaryData(data, offset, maxSize, -1, null);
    }

    /**
     * @param columnLength the bytes the column holds, 0 or less for no limit; a longer value is cut to it,
     *        with a warning
     * @param listener gets the warning, may be null
     * @return whether more of the value is left after the part
     */
    public static boolean retrieveBinaryData(
        ISqlDataWrapper data,
        long offset,
        long maxSize,
        long columnLength,
        IWarningListener listener)
    {
        if (data.isNull())
        {
            return false;
        }
        byte[] value = data.getBinary();
        int length = cut(value.length, columnLength, listener);
        int start = (int) Math.min(length, offset);
        int end = end(start, length, maxSize);
        data.setBinary(Arrays.copyOfRange(value, start, end));
        return end < length;
    }

    /**
     * @return the length of the value within the column, posting the truncation warning when it is cut
     */
    private static int cut(int length, long columnLength, IWarningListener listener)
    {
        if ((0 < columnLength) && (columnLength < length))
        {
            if (null != listener)
            {
                listener.postWarning(new Warning(WarningCode.STRING_RIGHT_TRUNCATION_WARNING,
                    SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                    SQLEngineMessageKey.STRING_RIGHT_TRUNCATION.name(), -1L, -1));
            }
            return (int) columnLength;
        }
        return length;
    }

    /**
     * @param maxUnits the most units (characters or bytes) of the part, -1 for all
     * @return the end of the part that starts at start
     */
    private static int end(int start, int length, long maxUnits)
    {
        return (maxUnits < 0) ? length : (int) Math.min(length, start + maxUnits);
    }
}
