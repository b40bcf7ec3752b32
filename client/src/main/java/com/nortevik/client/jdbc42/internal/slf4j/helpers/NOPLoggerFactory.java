package com.nortevik.client.jdbc42.internal.slf4j.helpers;

import com.nortevik.client.jdbc42.internal.slf4j.ILoggerFactory;
import com.nortevik.client.jdbc42.internal.slf4j.Logger;

/**
 * NOPLoggerFactory is an trivial implementation of {@link ILoggerFactory} that
 * always returns the {@link NOPLogger} instance.
 * 
 */
public class NOPLoggerFactory implements ILoggerFactory {

  /**
   * Ignores the name, even null; every caller shares the single NOP_LOGGER instance.
   */
  public Logger getLogger(String name) {
    return NOPLogger.NOP_LOGGER;
  }
}
