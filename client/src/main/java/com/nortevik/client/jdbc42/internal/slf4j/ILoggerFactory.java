package com.nortevik.client.jdbc42.internal.slf4j;

/**
 * Factory producing {@link Logger} instances by name.
 */
public interface ILoggerFactory {

	  /**
	   * Return an appropriate {@link Logger} instance by name.
	   */	  
	  public Logger getLogger(String name);
}
