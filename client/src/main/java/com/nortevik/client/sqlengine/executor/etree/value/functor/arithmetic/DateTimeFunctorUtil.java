package com.nortevik.client.sqlengine.executor.etree.value.functor.arithmetic;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Timestamp arithmetic: a number added to a timestamp counts days.
 */
public final class DateTimeFunctorUtil
{
    private static final int NANOS_PER_SECOND = 1000000000;

    private DateTimeFunctorUtil()
    {
    }

    /**
     * @return the timestamp the number of days later (earlier for a negative number)
     * @throws ErrorException the result is out of the range of timestamps
     */
    public static Timestamp timestampPlusNum(Timestamp timestamp, long days) throws ErrorException
    {
        try
        {
            return Timestamp.valueOf(timestamp.toLocalDateTime().plusDays(days));
        }
        catch (DateTimeException | ArithmeticException e)
        {
            throw SQLEngineExceptionFactory.numArithOverflowException();
        }
    }

    /**
     * @return the timestamp the number of days later (earlier for a negative number)
     * @throws ErrorException the result is out of the range of timestamps
     */
    public static Timestamp timestampPlusBigint(Timestamp timestamp, BigInteger days) throws ErrorException
    {
        if (Long.SIZE <= days.bitLength())
        {
            throw SQLEngineExceptionFactory.numArithOverflowException();
        }
        return timestampPlusNum(timestamp, days.longValue());
    }

    /**
     * @return the timestamp as far before 1970-01-01 00:00 as it is after it, and the other way round
     */
    public static Timestamp negateTimestamp(Timestamp timestamp)
    {
        LocalDateTime value = timestamp.toLocalDateTime();
        long seconds = value.toEpochSecond(ZoneOffset.UTC);
        int nanos = value.getNano();
        LocalDateTime negated = (0 == nanos)
            ? LocalDateTime.ofEpochSecond(-seconds, 0, ZoneOffset.UTC)
            : LocalDateTime.ofEpochSecond(-seconds - 1, NANOS_PER_SECOND - nanos, ZoneOffset.UTC);
        return Timestamp.valueOf(negated);
    }
}
