/*
 * Reads one cell at a time from Arrow column vectors and either returns it (binary, string) or
 * writes it into a DataWrapper. Each setter first checks the vector's concrete class and raises an
 * incorrect-type error on a mismatch. It then copies the cell into a holder owned by this instance
 * and tests the holder's isSet flag: a set value goes to the matching DataWrapper setter, an unset
 * one to setNull with the caller's null type. Holders are reused across calls, so a holder's
 * contents last only until the next call that fills it.
 */
package com.nortevik.client.spark.arrow;

import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.TimestampTz;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.BigIntVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.BitVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.DateDayVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.FieldVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.Float4Vector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.Float8Vector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.IntVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.SmallIntVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.TimeStampMicroTZVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.TinyIntVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.VarBinaryVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.VarCharVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.holders.NullableBigIntHolder;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.holders.NullableBitHolder;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.holders.NullableDateDayHolder;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.holders.NullableFloat4Holder;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.holders.NullableFloat8Holder;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.holders.NullableIntHolder;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.holders.NullableSmallIntHolder;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.holders.NullableTimeStampMicroTZHolder;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.holders.NullableTinyIntHolder;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.TimeZone;

public class ArrowDataRetrievers {

  /**
   * Every TimestampTz built by getTimestampFromRetrievedValue is given this one shared UTC
   * calendar, so the microsecond epoch value from the vector is paired with UTC rather than the
   * JVM default zone.
   */
  private static final Calendar UTC_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
  /**
   * Divisor that splits the raw microsecond value into whole seconds and a sub-second remainder.
   */
  private static final int MICROS_PER_SECOND = 1000000;
  private static final int NANOS_PER_MICRO = 1000;

  /**
   * Bit holder for extracting boolean value
   */
  private NullableBitHolder m_bitHolder;
  /**
   * Float8 (double) holder for extracting double value
   */
  private NullableFloat8Holder m_doubleHolder;
  /**
   * Date holder for extracting date value
   */
  private NullableDateDayHolder m_dateDayHolder;
  /**
   * Float4 (real) holder for extracting float value
   */
  private NullableFloat4Holder m_floatHolder;
  /**
   * Int holder for extracting integer value
   */
  private NullableIntHolder m_intHolder;
  /**
   * Big Int holder for extracting big int value
   */
  private NullableBigIntHolder m_bigIntHolder;
  /**
   * SmallInt holder for extracting small int value
   */
  private NullableSmallIntHolder m_smallIntHolder;
  /**
   * TinyInt holder for extracting tiny int value
   */
  private NullableTinyIntHolder m_tinyIntHolder;
  /**
   * Timestamp holder for extracting and converting timestamp
   */
  private NullableTimeStampMicroTZHolder m_timestampHolder;

  /**
   * Read on each getString call: true decodes as UTF-8, false uses the platform default charset;
   * it is public, so it can change after construction.
   */
  public boolean m_useUTF8ForDecoding = true;

  /**
   * Used only to log the warning when UTF-8 decoding in getString throws.
   */
  public ILogger m_logger = null;
  
  /**
   * Creates each holder once, so the per-cell setters fill existing objects instead of allocating
   * one per value.
   */
  public ArrowDataRetrievers(ILogger logger, boolean useUTF8Decoding) {
    // Init holder objects
    m_bigIntHolder = new NullableBigIntHolder();
    m_bitHolder = new NullableBitHolder();
    m_doubleHolder = new NullableFloat8Holder();
    m_dateDayHolder = new NullableDateDayHolder();
    m_intHolder = new NullableIntHolder();
    m_floatHolder = new NullableFloat4Holder();
    m_smallIntHolder = new NullableSmallIntHolder();
    m_timestampHolder = new NullableTimeStampMicroTZHolder();
    m_tinyIntHolder = new NullableTinyIntHolder();

    m_logger = logger;
    m_useUTF8ForDecoding = useUTF8Decoding;
  }

  /**
   * Returns the raw bytes of the row; unlike getString there is no isNull check here, so null
   * cells are left to VarBinaryVector.get.
   */
  public byte[] getBinary(FieldVector vector, int row) throws ErrorException {
    if (vector instanceof VarBinaryVector) {
      return ((VarBinaryVector) vector).get(row);
    }
    // Any vector other than VarBinaryVector is rejected with an error that names the expected type
    // and the field.
    throw createIncorrectTypeException("Binary", vector.getField().getName());
  }  

  /**
   * Returns null for a null cell and a decoded String otherwise; only VarCharVector is accepted.
   */
  public String getString(FieldVector vector, int row) throws ErrorException {
    String result = null;
    if (vector instanceof VarCharVector) {

      VarCharVector stringVector = (VarCharVector) vector;

      // A null cell skips decoding entirely and leaves result as null.
      if (!stringVector.isNull(row)) {
        if (m_useUTF8ForDecoding) {
          try {
            result = new String(stringVector.get(row), StandardCharsets.UTF_8);
          } catch (Exception e) {
            LogUtilities.logWarning("Error getting string data as UTF-8 charset: "
                + e.getLocalizedMessage(), m_logger);
            result = new String(stringVector.get(row));
          }
        } else {
          result = new String(stringVector.get(row));
        }
      }
      return result;
    }
    throw createIncorrectTypeException("String", vector.getField().getName());
  }

  /**
   * nullType is passed through unchanged to setNull, so the caller decides which SQL type is
   * recorded for a null cell; the same null handling is used by every setter below.
   */
  public void setBigInt(short nullType, FieldVector vector, int rowIndex, DataWrapper data)
    throws ErrorException {

    if (vector instanceof BigIntVector) {
      ((BigIntVector) vector).get(rowIndex, m_bigIntHolder);

      // The vector's get fills both value and isSet; isSet equal to 1 marks a non-null cell, and
      // any other value is treated as null.
      if (1 == m_bigIntHolder.isSet) {
        data.setBigInt(m_bigIntHolder.value);

      } else {
        data.setNull(nullType);
      }
    } else {
      throw createIncorrectTypeException("BigInt", vector.getField().getName());
    }
  }

  public void setBoolean(short nullType, FieldVector vector, int rowIndex, DataWrapper data)
    throws ErrorException {

    if (vector instanceof BitVector) {
      ((BitVector) vector).get(rowIndex, m_bitHolder);

      if (1 == m_bitHolder.isSet) {
        // The bit value 1 maps to true and any other value to false.
        data.setBoolean(1 == m_bitHolder.value);

      } else {
        data.setNull(nullType);
      }
    } else {
      throw createIncorrectTypeException("Bit", vector.getField().getName());
    }
  }

  public void setDate(short nullType, FieldVector vector, int rowIndex, DataWrapper data)
    throws ErrorException {

    if (vector instanceof DateDayVector) {
      ((DateDayVector) vector).get(rowIndex, m_dateDayHolder);

      if (1 == m_dateDayHolder.isSet) {
        // The holder stores days since the epoch; LocalDate.ofEpochDay turns, say, 1 into the day
        // after the epoch, and Date.valueOf gives that day at midnight in the JVM default zone.
        data.setDate(Date.valueOf(LocalDate.ofEpochDay(m_dateDayHolder.value)));
      } else {
        data.setNull(nullType);
      }
    } else {
      throw createIncorrectTypeException("Date", vector.getField().getName());
    }
  }

  public void setDouble(short nullType, FieldVector vector, int rowIndex, DataWrapper data)
    throws ErrorException {

    if (vector instanceof Float8Vector) {
      ((Float8Vector) vector).get(rowIndex, m_doubleHolder);

      if (1 == m_doubleHolder.isSet) {
        data.setDouble(m_doubleHolder.value);

      } else {
        data.setNull(nullType);
      }
    } else {
      throw createIncorrectTypeException("Float8", vector.getField().getName());
    }
  }

  public void setInteger(short nullType, FieldVector vector, int rowIndex, DataWrapper data)
    throws ErrorException {

    if (vector instanceof IntVector) {
      ((IntVector) vector).get(rowIndex, m_intHolder);

      if (1 == m_intHolder.isSet) {
        data.setInteger(m_intHolder.value);

      } else {
        data.setNull(nullType);
      }
    } else {
      throw createIncorrectTypeException("Int", vector.getField().getName());
    }
  }

  public void setReal(short nullType, FieldVector vector, int rowIndex, DataWrapper data)
    throws ErrorException {

    if (vector instanceof Float4Vector) {
      ((Float4Vector) vector).get(rowIndex, m_floatHolder);

      if (1 == m_floatHolder.isSet) {
        data.setReal(m_floatHolder.value);

      } else {
        data.setNull(nullType);
      }
    } else {
      throw createIncorrectTypeException("Float4", vector.getField().getName());
    }
  }

  public void setSmallInt(short nullType, FieldVector vector, int rowIndex, DataWrapper data)
    throws ErrorException {

    if (vector instanceof SmallIntVector) {
      ((SmallIntVector) vector).get(rowIndex, m_smallIntHolder);

      if (1 == m_smallIntHolder.isSet) {
        data.setSmallInt(m_smallIntHolder.value);

      } else {
        data.setNull(nullType);
      }
    } else {
      throw createIncorrectTypeException("SmallInt", vector.getField().getName());
    }
  }

  public void setTimestamp(short nullType, FieldVector vector, int rowIndex, DataWrapper data)
    throws ErrorException {

    if (vector instanceof TimeStampMicroTZVector) {
      ((TimeStampMicroTZVector) vector).get(rowIndex, m_timestampHolder);

      if (1 == m_timestampHolder.isSet) {
        // getTimestampFromRetrievedValue reads m_timestampHolder, so it has to run after the get
        // call above has filled the holder for this row.
        data.setTimestamp(getTimestampFromRetrievedValue().getAdjustedTimestamp());
      } else {
        data.setNull(nullType);
      }
    } else {
      throw createIncorrectTypeException("Timestamp", vector.getField().getName());
    }
  }

  public void setTinyInt(short nullType, FieldVector vector, int rowIndex, DataWrapper data)
    throws ErrorException {

    if (vector instanceof TinyIntVector) {
      ((TinyIntVector) vector).get(rowIndex, m_tinyIntHolder);

      if (1 == m_tinyIntHolder.isSet) {
        // The holder's value is a byte, so the full signed 8-bit range reaches setTinyInt
        // unchanged.
        data.setTinyInt(m_tinyIntHolder.value);
      } else {
        data.setNull(nullType);
      }
    } else {
      throw createIncorrectTypeException("TinyInt", vector.getField().getName());
    }
  }

  /**
   * Returns a TimestampTz object that represents the timestamp extracted from the value retrieved
   * into the timestamp holder by setTimestamp.
   *
   * @return a TimestampTz object
   */
  protected TimestampTz getTimestampFromRetrievedValue() {
    // floorDiv and floorMod keep the remainder non-negative for values before the epoch: -1 gives
    // seconds -1 and micros 999999, while 1500000 gives seconds 1 and micros 500000.
    long seconds = Math.floorDiv(m_timestampHolder.value, MICROS_PER_SECOND);
    int micros = Math.floorMod(m_timestampHolder.value, MICROS_PER_SECOND);
    // millis carries only the whole seconds (1 second becomes 1000), and the sub-second part
    // travels separately in nanos.
    long millis = seconds * 1000;
    // Scales the remainder to nanoseconds, e.g. 500000 micros becomes 500000000 nanos and 999999
    // becomes 999999000.
    int nanos = micros * NANOS_PER_MICRO;

    return new TimestampTz(millis, nanos, UTC_CALENDAR);
  }

  /**
   * Builds the error but does not throw it; each caller throws the result, and the message
   * arguments go in the order expected type, then vector field name.
   */
  private ErrorException createIncorrectTypeException(String expectedType, String vectorName) {
    return HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
        HiveJDBCMessageKey.ARROW_INCORRECT_VECTOR_TYPE.name(), new String[]{expectedType, vectorName});
  }
}
