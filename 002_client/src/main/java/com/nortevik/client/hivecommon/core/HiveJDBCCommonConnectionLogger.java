package com.nortevik.client.hivecommon.core;

import com.nortevik.client.dsi.core.impl.DSILogger;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.support.LogLevel;

/**
 * The custom logger used for logging. This logger can suppress WARN logs and turn them into DEBUG
 * logs when the registered settings ask for it.
 */
public class HiveJDBCCommonConnectionLogger extends DSILogger {

  private HiveJDBCSettings m_settings = null;

  /** Creates the logger. */
  public HiveJDBCCommonConnectionLogger(String settings) {
    super(settings);
  }

  /** Constructor with the log level. */
  public HiveJDBCCommonConnectionLogger(String settings, LogLevel existingLog) {
    super(settings, existingLog);
  }

  /** Constructor with the log level, prefix and driver package. */
  public HiveJDBCCommonConnectionLogger(String logPath, LogLevel level, String prefix, String driverPackage) {
    super(logPath, level, prefix, driverPackage);
  }

  @Override
  public void logWarning(String msgClassName, String method, String param1, String param2) {
    if (null != m_settings && m_settings.m_suppressWarningsAsDebugLog) {
      super.logDebug(msgClassName, method, param1, param2);
    } else {
      super.logWarning(msgClassName, method, param1, param2);
    }
  }

  public void RegisterSettings(HiveJDBCSettings settings) {
    m_settings = settings;
  }
}
