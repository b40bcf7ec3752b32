/*
 * Gives DSI code one ErrorException subtype whose constructors come in two parallel sets: one
 * takes a DiagState and the other a raw SQL state string. Each set pairs a message key or default
 * message with an optional error code, parameters, row and column position and cause. Every
 * constructor passes its arguments straight to the matching superclass constructor.
 */
package com.nortevik.client.dsi.exceptions;

import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * General-purpose DSI exception.
 */
public class DSIException extends ErrorException {
  private static final long serialVersionUID = 5840522976809607230L;

  public DSIException(DiagState state, String defaultMessage) {
    // The literal 2 fills the same superclass argument in each constructor here, except those that
    // forward an error code together with a row and column.
    super(state, 2, defaultMessage);
  }

  public DSIException(DiagState state, String messageKey, int errorCode) {
    // With no position given, -1 is passed for both row and column; the cause-taking variant with
    // an error code does the same.
    super(state, messageKey, errorCode, -1, -1);
  }

  public DSIException(DiagState state, String messageKey, int errorCode, int messageParameter) {
    // The single int goes to the superclass beside the error code rather than as a position. This
    // overload therefore differs from the five-argument one both by argument count and by the
    // added 2.
    super(state, 2, messageKey, errorCode, messageParameter);
  }

  public DSIException(DiagState state, String messageKey, int errorCode, int rowNumber, int columnNumber) {
    // Row and column are forwarded unchanged, so callers choose the position the diagnostic
    // reports.
    super(state, messageKey, errorCode, rowNumber, columnNumber);
  }

  public DSIException(DiagState state, String messageKey, int errorCode, int rowNumber, int columnNumber,
      Throwable cause) {
    super(state, messageKey, errorCode, rowNumber, columnNumber, cause);
  }

  public DSIException(DiagState state, String messageKey, int errorCode, int errorParameter, Throwable cause) {
    super(state, 2, messageKey, errorCode, errorParameter, cause);
  }

  public DSIException(DiagState state, String messageKey, int errorCode, Throwable cause) {
    super(state, messageKey, errorCode, -1, -1, cause);
  }

  public DSIException(DiagState state, String messageKey, String[] errorParameters) {
    super(state, 2, messageKey, errorParameters);
  }

  public DSIException(DiagState state, String messageKey, String[] messageParameters, int rowNumber,
      int columnNumber) {
    super(state, 2, messageKey, messageParameters, rowNumber,
        columnNumber);
  }

  public DSIException(DiagState state, String messageKey, String[] messageParameters, int rowNumber,
      int columnNumber, Throwable cause) {
    super(state, 2, messageKey, messageParameters, rowNumber,
      columnNumber, cause);
  }

  public DSIException(DiagState state, String messageKey, String[] messageParameters, Throwable cause) {
    super(state, 2, messageKey, messageParameters, cause);
  }

  public DSIException(DiagState state, String defaultMessage, Throwable cause) {
    super(state, 2, defaultMessage, cause);
  }

  /**
   * The String-state constructors mirror the DiagState ones argument for argument, including the
   * literal 2 and the -1 position defaults, so keeping the two sets in step means editing both.
   */
  public DSIException(String sqlState, String defaultMessage) {
    super(sqlState, 2, defaultMessage);
  }

  public DSIException(String sqlState, String messageKey, int errorCode) {
    // Example: DSIException("HY000", key, 5) reaches the superclass as ("HY000", key, 5, -1, -1).
    super(sqlState, messageKey, errorCode, -1, -1);
  }

  public DSIException(String sqlState, String messageKey, int errorCode, int messageParameter) {
    super(sqlState, 2, messageKey, errorCode, messageParameter);
  }

  public DSIException(String sqlState, String messageKey, int errorCode, int rowNumber, int columnNumber) {
    super(sqlState, messageKey, errorCode, rowNumber, columnNumber);
  }

  public DSIException(String sqlState, String messageKey, int errorCode, int rowNumber, int columnNumber,
      Throwable cause) {
    super(sqlState, messageKey, errorCode, rowNumber, columnNumber, cause);
  }

  public DSIException(String sqlState, String messageKey, int errorCode, int errorParameter, Throwable cause) {
    super(sqlState, 2, messageKey, errorCode, errorParameter, cause);
  }

  public DSIException(String sqlState, String messageKey, int errorCode, Throwable cause) {
    super(sqlState, messageKey, errorCode, -1, -1, cause);
  }

  public DSIException(String sqlState, String messageKey, String[] errorParameters) {
    super(sqlState, 2, messageKey, errorParameters);
  }

  public DSIException(String sqlState, String messageKey, String[] messageParameters, int rowNumber,
      int columnNumber) {
    super(sqlState, 2, messageKey, messageParameters, rowNumber,
        columnNumber);
  }

  public DSIException(String sqlState, String messageKey, String[] messageParameters, int rowNumber,
      int columnNumber, Throwable cause) {
    super(sqlState, 2, messageKey, messageParameters, rowNumber,
      columnNumber, cause);
  }

  public DSIException(String sqlState, String messageKey, String[] messageParameters, Throwable cause) {
    super(sqlState, 2, messageKey, messageParameters, cause);
  }

  public DSIException(String sqlState, String defaultMessage, Throwable cause) {
    super(sqlState, 2, defaultMessage, cause);
  }

}
