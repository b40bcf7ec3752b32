package com.nortevik.client.dsi.exceptions;

/**
 * Exception thrown when a DefaultParam is not valid.
 */
public class DefaultParamException extends UtilsException {
  /**
   * Keep fixed so serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = 928569259816252393L;

}
