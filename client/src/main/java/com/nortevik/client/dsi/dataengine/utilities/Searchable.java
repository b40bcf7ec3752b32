/*
 * Translates between Searchable constants and the integer codes 0 to 3, through a static map built
 * from values() when the enum initializes.
 */
package com.nortevik.client.dsi.dataengine.utilities;

import java.util.HashMap;

/**
 * Indicates whether a column can be used in a WHERE clause.
 */
public enum Searchable {
  PREDICATE_NONE(0), PREDICATE_CHAR(1), PREDICATE_BASIC(2), SEARCHABLE(3);

  private static final HashMap<Integer, Searchable> s_enumMap
    = new HashMap<Integer, Searchable>();

  static {
    for (Searchable type : values()) {
      s_enumMap.put(type.getIntValue(), type);
    }
  }

  private final int m_enumNum;

  Searchable(int enumNum) {
    m_enumNum = enumNum;
  }

  /**
   * Any code outside 0 to 3, such as 4, fails the assert, or yields null when assertions are
   * disabled.
   */
  public static Searchable getEnumByValue(int val) {
    assert s_enumMap.containsKey(val);
    return s_enumMap.get(val);
  }

  public int getIntValue() {
    return m_enumNum;
  }
}
