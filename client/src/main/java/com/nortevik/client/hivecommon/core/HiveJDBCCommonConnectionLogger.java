package com.nortevik.client.hivecommon.core;

import com.nortevik.client.dsi.core.impl.DSILogger;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.support.LogLevel;

/**
 * The custom logger used for logging. This logger can suppress WARN logs and turn them into DEBUG
 * logs when the registered settings ask for it.
 */
public class HiveJDBCCommonConnectionLogger extends DSILogger {

  /**
   * Stays null until RegisterSettings is called, so until then warnings are always logged as
   * warnings.
   */
  private HiveJDBCSettings m_settings = null;

  /** Creates the logger. */
  public HiveJDBCCommonConnectionLogger(String name) {
    super(name);
  }

  /** Constructor with the log level. */
  public HiveJDBCCommonConnectionLogger(String name, LogLevel level) {
    super(name, level);
  }

  /** Constructor with the log level, log path and namespace. */
  public HiveJDBCCommonConnectionLogger(String name, LogLevel level, String logPath, String namespace) {
    super(name, level, logPath, namespace);
  }

  /**
   * Reads the flag on every call, so a change to the registered settings object takes effect on
   * the next warning.
   */
  @Override
  public void logWarning(String msgClassName, String method, String param1, String param2) {
    if (null != m_settings && m_settings.m_suppressWarningsAsDebugLog) {
      super.logDebug(msgClassName, method, param1, param2);
    } else {
      super.logWarning(msgClassName, method, param1, param2);
    }
  }

  /**
   * Keeps a reference to the settings rather than a copy of the flag.
   */
  public void RegisterSettings(HiveJDBCSettings settings) {
    m_settings = settings;
  }
}
