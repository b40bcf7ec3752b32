package com.nortevik.client.dsi.exceptions;

/**
 * Exception thrown when an incorrect type is encountered.
 */
public final class IncorrectTypeException extends UtilsException {

  /**
   * Keep fixed so serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = -6464034280161453799L;

}
