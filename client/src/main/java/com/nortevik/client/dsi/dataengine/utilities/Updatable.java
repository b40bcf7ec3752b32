/*
 * Translates between Updatable constants and the integer codes 0 to 2, through a static map filled
 * from values() at enum initialization.
 */
package com.nortevik.client.dsi.dataengine.utilities;

import java.util.HashMap;

/**
 * Indicates whether a column accepts updates.
 */
public enum Updatable {
  READ_ONLY(0), WRITE(1), UNKNOWN(2);

  private static final HashMap<Integer, Updatable> s_enumMap
    = new HashMap<Integer, Updatable>();

  static {
    for (Updatable type : values()) {
      s_enumMap.put(type.getIntValue(), type);
    }
  }

  private final int m_enumNum;

  Updatable(int enumNum) {
    m_enumNum = enumNum;
  }

  /**
   * An unmapped code such as 3 trips the assert, or returns null when assertions are disabled.
   */
  public static Updatable getEnumByValue(int val) {
    assert s_enumMap.containsKey(val);
    return s_enumMap.get(val);
  }

  public int getIntValue() {
    return m_enumNum;
  }
}
