/*
 * Holds fixed limits that the SQL engine uses for character data length, day and month name
 * length, and the signed and unsigned value range of each non-parametric numeric type.
 */
package com.nortevik.client.sqlengine;

import java.math.BigInteger;

public final class SEDefines {
	
	// These are maximum lengths for character data and day/month names.
	public static final long MAXLEN_CHAR = 255;
	public static final long MAXLEN_DAYNAME = 32;
	public static final long MAXLEN_MONTHNAME = 32;
	
	// These are the maximum/minimum values for non-parametric numeric types.
	public static final double SQL_DOUBLE_MAX = Double.MAX_VALUE;
	/**
	 * This is the negative of the largest double, not Double.MIN_VALUE, which is the smallest
	 * positive double.
	 */
	public static final double SQL_DOUBLE_MIN = -Double.MAX_VALUE;
	public static final double SQL_REAL_MAX = Float.MAX_VALUE;
	public static final double SQL_REAL_MIN = -Float.MAX_VALUE;
	public static final BigInteger SQL_BIGINT_MAX = BigInteger.valueOf(Long.MAX_VALUE);
	public static final BigInteger SQL_BIGINT_MIN = BigInteger.valueOf(Long.MIN_VALUE);
	/**
	 * 2 * (2^63 - 1) + 1 = 2^64 - 1 = 18446744073709551615, which is beyond long and so needs
	 * BigInteger.
	 */
	public static final BigInteger SQL_UBIGINT_MAX = SQL_BIGINT_MAX.multiply(BigInteger.valueOf(2)).add(BigInteger.valueOf(1));
	public static final BigInteger SQL_UBIGINT_MIN = BigInteger.ZERO;
	public static final long SQL_INT_MAX = 2147483647;
	public static final long SQL_INT_MIN = -2147483648;
	/**
	 * The unsigned 32-bit maximum, 2^32 - 1, still fits in a long, so these limits stay primitive.
	 */
	public static final long SQL_UINT_MAX = 4294967295L;
	public static final long SQL_UINT_MIN = 0;
	public static final long SQL_SMALLINT_MAX = 32767;
	public static final long SQL_SMALLINT_MIN = -32768;
	public static final long SQL_USMALLINT_MAX = 65535;
	public static final long SQL_USMALLINT_MIN = 0;
	public static final long SQL_TINYINT_MAX = 127;
	public static final long SQL_TINYINT_MIN = -128;
	public static final long SQL_UTINYINT_MAX = 255;
	public static final long SQL_UTINYINT_MIN = 0;
}
