/*
 * Translates between ParameterType constants and their integer codes, using a static map built
 * from values() when the enum initializes.
 */
package com.nortevik.client.dsi.dataengine.utilities;

import java.util.HashMap;

/**
 * The Type of a SQL parameter.
 */
public enum ParameterType {
  UNKNOWN(0), INPUT(1), INPUT_OUTPUT(2), OUTPUT(4), RETURN_VALUE(5);

  private static final HashMap<Integer, ParameterType> s_enumMap
    = new HashMap<Integer, ParameterType>();

  static {
    for (ParameterType type : values()) {
      s_enumMap.put(type.getIntValue(), type);
    }
  }

  private final int m_enumNum;

  ParameterType(int enumNum) {
    m_enumNum = enumNum;
  }

  /**
   * Codes are not contiguous: 3 has no constant, so getEnumByValue(3) fails the assert, or returns
   * null when assertions are disabled.
   */
  public static ParameterType getEnumByValue(int val) {
    assert s_enumMap.containsKey(val);
    return s_enumMap.get(val);
  }

  public int getIntValue() {
    return m_enumNum;
  }
}
