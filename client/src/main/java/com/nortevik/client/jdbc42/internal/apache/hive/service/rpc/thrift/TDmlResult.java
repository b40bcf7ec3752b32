/*
 * Holds the outcome of a data-modifying statement as a Thrift struct and moves it to and from
 * Thrift protocols. The struct has a required map from string keys to long row counts and an
 * optional long error count. The map counts as present when it is non-null, while the error
 * count's presence is kept in one bit of __isset_bitfield, since a long cannot be null. read and
 * write hand off to one of two nested schemes picked by scheme(): the standard scheme writes
 * tagged fields and skips unknown ones, while the tuple scheme writes the map and then a one-bit
 * set for the optional count. Java serialization goes through the compact protocol, and equals,
 * hashCode and compareTo all check presence before value.
 */
package com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift;

import com.nortevik.client.jdbc42.internal.apache.thrift.EncodingUtils;
import com.nortevik.client.jdbc42.internal.apache.thrift.TBase;
import com.nortevik.client.jdbc42.internal.apache.thrift.TBaseHelper;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.jdbc42.internal.apache.thrift.TFieldIdEnum;
import com.nortevik.client.jdbc42.internal.apache.thrift.TFieldRequirementType;
import com.nortevik.client.jdbc42.internal.apache.thrift.annotation.Nullable;
import com.nortevik.client.jdbc42.internal.apache.thrift.meta_data.FieldMetaData;
import com.nortevik.client.jdbc42.internal.apache.thrift.meta_data.FieldValueMetaData;
import com.nortevik.client.jdbc42.internal.apache.thrift.meta_data.MapMetaData;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TCompactProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TField;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TMap;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocolException;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocolUtil;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TStruct;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TTupleProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TType;
import com.nortevik.client.jdbc42.internal.apache.thrift.scheme.IScheme;
import com.nortevik.client.jdbc42.internal.apache.thrift.scheme.SchemeFactory;
import com.nortevik.client.jdbc42.internal.apache.thrift.scheme.StandardScheme;
import com.nortevik.client.jdbc42.internal.apache.thrift.scheme.TupleScheme;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TIOStreamTransport;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class TDmlResult implements TBase<TDmlResult, TDmlResult._Fields>, Serializable, Cloneable, Comparable<TDmlResult> {
  private static final TStruct STRUCT_DESC = new TStruct("TDmlResult");

  /**
   * The ids 1 and 2 in these descriptors are the wire tags that the standard scheme writes and
   * that _Fields.findByThriftId and the read switch match on.
   */
  private static final TField ROWS_MODIFIED_FIELD_DESC = new TField("rows_modified", TType.MAP, (short)1);
  private static final TField NUM_ROW_ERRORS_FIELD_DESC = new TField("num_row_errors", TType.I64, (short)2);

  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new TDmlResultStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new TDmlResultTupleSchemeFactory();

  private @Nullable Map<String,Long> rows_modified; // required
  private long num_row_errors; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    ROWS_MODIFIED((short)1, "rows_modified"),
    NUM_ROW_ERRORS((short)2, "num_row_errors");

    /**
     * Keyed by the wire field names, such as "rows_modified", and filled once by the static block
     * below, so findByName("rows_modified") returns ROWS_MODIFIED and any other string returns
     * null.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    @Nullable
    public static _Fields findByThriftId(int fieldId) {
      // Only ids 1 and 2 map to a constant; for example, id 3 returns null here, and
      // findByThriftIdOrThrow turns that null into an IllegalArgumentException.
      switch(fieldId) {
        case 1: // ROWS_MODIFIED
          return ROWS_MODIFIED;
        case 2: // NUM_ROW_ERRORS
          return NUM_ROW_ERRORS;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    @Nullable
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __NUM_ROW_ERRORS_ISSET_ID = 0;
  /**
   * Bit 0 (__NUM_ROW_ERRORS_ISSET_ID) records whether num_row_errors holds a value; rows_modified
   * needs no bit because null already means unset.
   */
  private byte __isset_bitfield = 0;
  private static final _Fields optionals[] = {_Fields.NUM_ROW_ERRORS};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // The map is REQUIRED and the count is OPTIONAL; validate enforces only the first, and this
    // table is also registered globally for the class by addStructMetaDataMap below.
    tmpMap.put(_Fields.ROWS_MODIFIED, new FieldMetaData("rows_modified", TFieldRequirementType.REQUIRED, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new FieldValueMetaData(TType.I64))));
    tmpMap.put(_Fields.NUM_ROW_ERRORS, new FieldMetaData("num_row_errors", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(TDmlResult.class, metaDataMap);
  }

  public TDmlResult() {
  }

  /**
   * Stores the caller's map reference as given, so later changes to that map show through this
   * struct; num_row_errors stays unset.
   */
  public TDmlResult(
    Map<String,Long> rows_modified)
  {
    this();
    this.rows_modified = rows_modified;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public TDmlResult(TDmlResult other) {
    // Copying the bitfield first carries over whether num_row_errors is set; the map is copied
    // into a new HashMap so the two structs do not share one map object.
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetRows_modified()) {
      Map<String,Long> __this__rows_modified = new HashMap<String,Long>(other.rows_modified);
      this.rows_modified = __this__rows_modified;
    }
    this.num_row_errors = other.num_row_errors;
  }

  public TDmlResult deepCopy() {
    return new TDmlResult(this);
  }

  @Override
  public void clear() {
    // Both the error bit and its value are reset, so a cleared struct matches a freshly built one
    // in equals and toString.
    this.rows_modified = null;
    setNum_row_errorsIsSet(false);
    this.num_row_errors = 0;
  }

  public int getRows_modifiedSize() {
    return (this.rows_modified == null) ? 0 : this.rows_modified.size();
  }

  /**
   * Creates the map on first use, so putting into a struct with no map also makes rows_modified
   * count as set.
   */
  public void putToRows_modified(String key, long val) {
    if (this.rows_modified == null) {
      this.rows_modified = new HashMap<String,Long>();
    }
    this.rows_modified.put(key, val);
  }

  @Nullable
  public Map<String,Long> getRows_modified() {
    return this.rows_modified;
  }

  public void setRows_modified(@Nullable Map<String,Long> rows_modified) {
    this.rows_modified = rows_modified;
  }

  public void unsetRows_modified() {
    this.rows_modified = null;
  }

  /** Returns true if field rows_modified is set (has been assigned a value) and false otherwise */
  public boolean isSetRows_modified() {
    return this.rows_modified != null;
  }

  /**
   * Passing true does nothing, because presence follows from the map being non-null; only false
   * has an effect, and it drops the map.
   */
  public void setRows_modifiedIsSet(boolean value) {
    if (!value) {
      this.rows_modified = null;
    }
  }

  public long getNum_row_errors() {
    return this.num_row_errors;
  }

  /**
   * Setting any value, zero included, marks the field as set, so an explicit 0 differs from an
   * unset count in equals and on the wire.
   */
  public void setNum_row_errors(long num_row_errors) {
    this.num_row_errors = num_row_errors;
    setNum_row_errorsIsSet(true);
  }

  /**
   * Only the presence bit is cleared; the old value stays in the field and getNum_row_errors still
   * returns it.
   */
  public void unsetNum_row_errors() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __NUM_ROW_ERRORS_ISSET_ID);
  }

  /** Returns true if field num_row_errors is set (has been assigned a value) and false otherwise */
  public boolean isSetNum_row_errors() {
    return EncodingUtils.testBit(__isset_bitfield, __NUM_ROW_ERRORS_ISSET_ID);
  }

  public void setNum_row_errorsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NUM_ROW_ERRORS_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; otherwise the value is cast, so a wrong type throws
   * ClassCastException and a Long is unboxed into the long field.
   */
  public void setFieldValue(_Fields field, @Nullable Object value) {
    switch (field) {
    case ROWS_MODIFIED:
      if (value == null) {
        unsetRows_modified();
      } else {
        setRows_modified((Map<String,Long>)value);
      }
      break;

    case NUM_ROW_ERRORS:
      if (value == null) {
        unsetNum_row_errors();
      } else {
        setNum_row_errors((Long)value);
      }
      break;

    }
  }

  @Nullable
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case ROWS_MODIFIED:
      return getRows_modified();

    case NUM_ROW_ERRORS:
      // Returns the boxed stored long even when the field is unset, so callers who need presence
      // must ask isSet.
      return getNum_row_errors();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case ROWS_MODIFIED:
      return isSetRows_modified();
    case NUM_ROW_ERRORS:
      return isSetNum_row_errors();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof TDmlResult)
      return this.equals((TDmlResult)that);
    return false;
  }

  public boolean equals(TDmlResult that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    // Two structs are equal only if each field is present in both or absent in both, and present
    // fields have equal values; values of absent fields are ignored.
    boolean this_present_rows_modified = true && this.isSetRows_modified();
    boolean that_present_rows_modified = true && that.isSetRows_modified();
    if (this_present_rows_modified || that_present_rows_modified) {
      if (!(this_present_rows_modified && that_present_rows_modified))
        return false;
      if (!this.rows_modified.equals(that.rows_modified))
        return false;
    }

    boolean this_present_num_row_errors = true && this.isSetNum_row_errors();
    boolean that_present_num_row_errors = true && that.isSetNum_row_errors();
    if (this_present_num_row_errors || that_present_num_row_errors) {
      if (!(this_present_num_row_errors && that_present_num_row_errors))
        return false;
      if (this.num_row_errors != that.num_row_errors)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int hashCode = 1;

    // Each field adds a marker for present or absent and then, if present, its value's hash; for
    // an empty struct the first step gives 1 * 8191 + 524287 = 532478, and later steps wrap on int
    // overflow.
    hashCode = hashCode * 8191 + ((isSetRows_modified()) ? 131071 : 524287);
    if (isSetRows_modified())
      hashCode = hashCode * 8191 + rows_modified.hashCode();

    hashCode = hashCode * 8191 + ((isSetNum_row_errors()) ? 131071 : 524287);
    if (isSetNum_row_errors())
      hashCode = hashCode * 8191 + TBaseHelper.hashCode(num_row_errors);

    return hashCode;
  }

  @Override
  public int compareTo(TDmlResult other) {
    // Both fields order the same way: a struct where the field is unset comes before one where it
    // is set, since false sorts before true; values are compared only when both are set.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    lastComparison = Boolean.valueOf(isSetRows_modified()).compareTo(other.isSetRows_modified());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRows_modified()) {
      lastComparison = TBaseHelper.compareTo(this.rows_modified, other.rows_modified);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNum_row_errors()).compareTo(other.isSetNum_row_errors());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNum_row_errors()) {
      lastComparison = TBaseHelper.compareTo(this.num_row_errors, other.num_row_errors);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Nullable
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // Picks the scheme from the protocol, so the same call reads tagged-field or tuple encodings.
    scheme(iprot).read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    scheme(oprot).write(oprot, this);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("TDmlResult(");
    boolean first = true;

    // rows_modified is always printed, as "null" when absent, while num_row_errors appears only
    // when its bit is set, after a ", " separator.
    sb.append("rows_modified:");
    if (this.rows_modified == null) {
      sb.append("null");
    } else {
      sb.append(this.rows_modified);
    }
    first = false;
    if (isSetNum_row_errors()) {
      if (!first) sb.append(", ");
      sb.append("num_row_errors:");
      sb.append(this.num_row_errors);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Only the map is checked; the standard scheme calls this after reading and before writing, so a
   * struct with a null map is rejected either way.
   */
  public void validate() throws TException {
    // check for required fields
    if (!isSetRows_modified()) {
      throw new TProtocolException("Required field 'rows_modified' is unset! Struct:" + toString());
    }
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // Java serialization writes the struct's Thrift compact encoding to the object stream, and
      // any TException is wrapped in an IOException.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // reset isset flags before reading
      __isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class TDmlResultStandardSchemeFactory implements SchemeFactory {
    public TDmlResultStandardScheme getScheme() {
      return new TDmlResultStandardScheme();
    }
  }

  private static class TDmlResultStandardScheme extends StandardScheme<TDmlResult> {

    public void read(TProtocol iprot, TDmlResult struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        // Fields are read until the STOP marker; a known id with the wrong wire type, or an
        // unknown id, is skipped rather than failing, so extra or changed fields from the sender
        // are tolerated.
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // ROWS_MODIFIED
            if (schemeField.type == TType.MAP) {
              {
                TMap _map551 = iprot.readMapBegin();
                // The HashMap gets twice the announced entry count as its initial capacity; for
                // example, a map of 3 entries starts with capacity 6.
                struct.rows_modified = new HashMap<String,Long>(2*_map551.size);
                @Nullable String _key552;
                long _val553;
                for (int _i554 = 0; _i554 < _map551.size; ++_i554)
                {
                  _key552 = iprot.readString();
                  _val553 = iprot.readI64();
                  struct.rows_modified.put(_key552, _val553);
                }
                iprot.readMapEnd();
              }
              // The map was just assigned, so this call passes true and does not change anything;
              // presence already comes from the non-null map.
              struct.setRows_modifiedIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // NUM_ROW_ERRORS
            if (schemeField.type == TType.I64) {
              struct.num_row_errors = iprot.readI64();
              struct.setNum_row_errorsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs after the whole struct is consumed, so a message without field 1 fails here with a
      // TProtocolException.
      struct.validate();
    }

    public void write(TProtocol oprot, TDmlResult struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // The optional count is written only when its bit is set, and writeFieldStop ends the field
      // list so that the reader's loop stops.
      if (struct.rows_modified != null) {
        oprot.writeFieldBegin(ROWS_MODIFIED_FIELD_DESC);
        {
          oprot.writeMapBegin(new TMap(TType.STRING, TType.I64, struct.rows_modified.size()));
          for (Map.Entry<String, Long> _iter555 : struct.rows_modified.entrySet())          {
            oprot.writeString(_iter555.getKey());
            oprot.writeI64(_iter555.getValue());
          }
          oprot.writeMapEnd();
        }
        oprot.writeFieldEnd();
      }
      if (struct.isSetNum_row_errors()) {
        oprot.writeFieldBegin(NUM_ROW_ERRORS_FIELD_DESC);
        oprot.writeI64(struct.num_row_errors);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class TDmlResultTupleSchemeFactory implements SchemeFactory {
    public TDmlResultTupleScheme getScheme() {
      return new TDmlResultTupleScheme();
    }
  }

  private static class TDmlResultTupleScheme extends TupleScheme<TDmlResult> {

    @Override
    public void write(TProtocol prot, TDmlResult struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      {
        // The tuple form has no field tags: the map's entry count comes first, then each key and
        // value, then a one-bit set telling whether num_row_errors follows, and read must consume
        // them in this same order.
        oprot.writeI32(struct.rows_modified.size());
        for (Map.Entry<String, Long> _iter556 : struct.rows_modified.entrySet())        {
          oprot.writeString(_iter556.getKey());
          oprot.writeI64(_iter556.getValue());
        }
      }
      BitSet optionals = new BitSet();
      if (struct.isSetNum_row_errors()) {
        optionals.set(0);
      }
      oprot.writeBitSet(optionals, 1);
      if (struct.isSetNum_row_errors()) {
        oprot.writeI64(struct.num_row_errors);
      }
    }

    @Override
    public void read(TProtocol prot, TDmlResult struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      {
        // The entry count read here pairs with the writeI32 in write; the map is always rebuilt,
        // since the tuple form has no way to omit the required field.
        TMap _map557 = new TMap(TType.STRING, TType.I64, iprot.readI32());
        struct.rows_modified = new HashMap<String,Long>(2*_map557.size);
        @Nullable String _key558;
        long _val559;
        for (int _i560 = 0; _i560 < _map557.size; ++_i560)
        {
          _key558 = iprot.readString();
          _val559 = iprot.readI64();
          struct.rows_modified.put(_key558, _val559);
        }
      }
      struct.setRows_modifiedIsSet(true);
      // Bit 0 mirrors the bit set by write, and only when it is on is a long read and the field
      // marked set.
      BitSet incoming = iprot.readBitSet(1);
      if (incoming.get(0)) {
        struct.num_row_errors = iprot.readI64();
        struct.setNum_row_errorsIsSet(true);
      }
    }
  }

  private static <S extends IScheme> S scheme(TProtocol proto) {
    // A protocol whose scheme is StandardScheme gets the tagged-field scheme; any other scheme
    // class gets the tuple scheme, and each call returns a new scheme object from the factory.
    return (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
