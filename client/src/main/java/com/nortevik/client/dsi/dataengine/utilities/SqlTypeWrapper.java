package com.nortevik.client.dsi.dataengine.utilities;

import java.lang.reflect.Method;

/**
 * Wraps a java.sql.SQLType, accessed through reflection so this class also loads where that type is unavailable.
 */
public final class SqlTypeWrapper {
  private static final Class<?> s_sqlTypeClass;
  private static Method s_getNameMethod;
  private static Method s_getVendorMethod;
  private static Method s_getVendorTypeNumberMethod;

  static {
    Class clazz = null;
    try {
      // Loaded by name so this class still loads without java.sql.SQLType. In that case
      // s_sqlTypeClass stays null and isSQLType always returns false.
      clazz = Class.forName("java.sql.SQLType");
    } catch (ClassNotFoundException ex) {
      // Oh well, can't find it, so, null.
    }
    s_sqlTypeClass = clazz;
    if (null != s_sqlTypeClass) {
      // init the methods via reflection
      try {
        s_getNameMethod = s_sqlTypeClass.getDeclaredMethod("getName");
        s_getVendorMethod = s_sqlTypeClass.getDeclaredMethod("getVendor");
        s_getVendorTypeNumberMethod = s_sqlTypeClass.getDeclaredMethod("getVendorTypeNumber");
      } catch (Exception e) {
        // Once the type has been found, a missing accessor fails class initialization instead of
        // leaving the methods null.
        throw new RuntimeException(e);
      }
    } else {
      s_getNameMethod = null;
      s_getVendorMethod = null;
      s_getVendorTypeNumberMethod = null;
    }
  }

  /* instance members: */
  private final Object m_wrapped;

  public SqlTypeWrapper(Object toWrap) {
    // make sure the object is an instance of java.sql.SQLType (that we have loaded at class load time)
    if (!isSQLType(toWrap)) {
      // Also rejects every object when SQLType could not be loaded, because isSQLType is then
      // false.
      throw new RuntimeException(String.format("object to wrap must implement java.sql.SQLType, was of type \"%s\" that did not!", toWrap.getClass().getCanonicalName()));
    }
    m_wrapped = toWrap;
  }

  public static boolean isSQLType(Object obj) {
    return null != s_sqlTypeClass && s_sqlTypeClass.isInstance(obj);
  }

  public String getName() {
    try {
      // Reflective failures, including exceptions thrown by the wrapped object, come back
      // unchecked, with the original exception as the cause.
      return (String) s_getNameMethod.invoke(m_wrapped);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public String getVendor() {
    try {
      return (String) s_getVendorMethod.invoke(m_wrapped);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public Integer getVendorTypeNumber() {
    try {
      return (Integer) s_getVendorTypeNumberMethod.invoke(m_wrapped);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  public Object getWrapped() {
    return m_wrapped;
  }
}
