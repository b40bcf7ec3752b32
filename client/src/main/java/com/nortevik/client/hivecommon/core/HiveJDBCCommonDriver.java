/*
 * Base for the concrete drivers, whose constructor records the component and catalog names,
 * creates the driver logger, fills the default driver properties, registers the message resource
 * found beside the common driver class and resets the static coercion mapping, in that order.
 * Subclasses supply the client factory, query generator and query translator. Arrow buffers are
 * refused here, and supportsArrowSerialization reports false to match.
 */
package com.nortevik.client.hivecommon.core;

import com.nortevik.client.dsi.core.impl.DSILogger;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.hivecommon.HiveCommonJDBC;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.HiveServer2BaseBuffer;
import com.nortevik.client.hivecommon.api.IHiveClientFactory;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.hivecommon.model.TypeCoercionMap;
import com.nortevik.client.hivecommon.querytranslation.IQueryGenerator;
import com.nortevik.client.hivecommon.querytranslation.IQueryTranslator;
import com.nortevik.client.jdbc.core.DSDriver;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TColumnDesc;
import com.nortevik.client.sqlengine.SQLEngineGenericContext;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionBuilder;
import com.nortevik.client.support.exceptions.ExceptionUtilities;

import java.text.MessageFormat;
import java.util.List;

public abstract class HiveJDBCCommonDriver extends DSDriver {

  public static final String DRIVER_NAME = "DatabricksJDBC";
  public static final int DRIVER_MAJOR_VERSION = 2;
  public static final int DRIVER_MINOR_VERSION = 7;
  public static final int DRIVER_HOT_FIX_VERSION = 4;
  /**
   * Together with the three parts above it forms the version string built in setDefaultProperties.
   */
  public static final int DRIVER_BUILD_NUMBER = Integer.parseInt("1015");

  public static final String RESOURCE_NAME = "messages";
  /**
   * Static and shared by all driver instances; it builds the exceptions thrown by this class.
   */
  public static ExceptionBuilder s_HiveMessages = new ExceptionBuilder(HiveCommonJDBC.HIVE_ERROR);

  /**
   * Static, so one mapping serves every driver instance in the JVM, and each constructor call
   * resets it through setCustomTypeCoercion.
   */
  public static TypeCoercionMap[] s_typeCoercionMapping;

  /** Logger object */
  private DSILogger m_log;

  /** Name of top level component */
  private String m_componentName;

  private String m_catalogName;

  protected HiveJDBCCommonDriver(String componentName, String catalogName, String logName) throws ErrorException {
    super(componentName);
    m_componentName = componentName;
    m_catalogName = catalogName;
    m_log = new DSILogger(logName);

    // Set default driver properties and register the error message source
    setDefaultProperties();

    // For a concrete driver that directly extends this class, getHiveCommonDriverClass yields this
    // class, so the resource name becomes this package followed by ".messages".
    StringBuilder hiveMsgClassName = new StringBuilder(ExceptionUtilities.getPackageName(getHiveCommonDriverClass()));
    hiveMsgClassName.append(".").append(RESOURCE_NAME);

    m_msgSrc.registerMessages(hiveMsgClassName.toString(), HiveCommonJDBC.HIVE_ERROR, m_componentName);
    m_msgSrc.setVendorName("Databricks");
    SQLEngineGenericContext.setDefaultMsgSource(m_msgSrc);

    // Initialize the type coercion mapping.
    setCustomTypeCoercion();
  }

  public HiveServer2BaseBuffer createArrowBuffer(
      ILogger log, List<TColumnDesc> columns, boolean isLz4Compressed, HiveJDBCSettings settings)
      throws ErrorException {
    // This base version always throws ARROW_NOT_SUPPORTED, whatever the columns or settings passed
    // in.
    throw s_HiveMessages.createGeneralException(HiveJDBCMessageKey.ARROW_NOT_SUPPORTED.name());
  }

  public String getCatalogName() {
    return m_catalogName;
  }

  public abstract IHiveClientFactory getClientFactory();

  public String getComponentName() {
    return m_componentName;
  }

  @Override
  public DSILogger getDriverLog() {
    return m_log;
  }

  public abstract IQueryGenerator getQueryGenerator();

  public abstract IQueryTranslator getQueryTranslator();

  /**
   * Runs from the constructor, so an override executes before the subclass's own field
   * initializers; this base version clears the shared mapping.
   */
  public void setCustomTypeCoercion() {
    s_typeCoercionMapping = null;
  }

  public boolean supportsArrowSerialization() {
    return false;
  }

  /**
   * After this, getDriverLog returns null.
   */
  public void unload() {
    m_log = null;
  }

  protected Class<?> getHiveCommonDriverClass() {
    // Uses the runtime class, so the result is the immediate parent of the concrete driver, which
    // is this class only when the concrete driver extends it directly.
    return getClass().getSuperclass();
  }

  /**
   * Set default driver properties.
   *
   * @throws ErrorException if a property cannot be set
   */
  private void setDefaultProperties() throws ErrorException {
    try {
      // Driver name
      setProperty(3, new Variant(0, DRIVER_NAME));
      // Each part is zero-padded to its pattern width, so 2, 7, 4 and 1015 give "02.07.04.1015".
      String driverVersionString =
          MessageFormat.format(
              "{0,number,00}.{1,number,00}.{2,number,00}.{3,number,0000}",
              DRIVER_MAJOR_VERSION,
              DRIVER_MINOR_VERSION,
              DRIVER_HOT_FIX_VERSION,
              DRIVER_BUILD_NUMBER);
      // Driver version
      setProperty(5, new Variant(0, driverVersionString));

      setProperty(10, new Variant(6, Integer.valueOf(1)));
      setProperty(1000, new Variant(5, Short.valueOf((short) 1)));

    } catch (Throwable e) {
      // Any Throwable from formatting or from setProperty ends here and becomes a general error
      // keyed DRIVER_DEFAULT_PROP_ERR; the caught throwable is not passed to the builder.
      throw s_HiveMessages.createGeneralException(HiveJDBCMessageKey.DRIVER_DEFAULT_PROP_ERR.name());
    }
  }
}
