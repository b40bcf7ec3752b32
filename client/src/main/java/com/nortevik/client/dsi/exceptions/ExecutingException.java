package com.nortevik.client.dsi.exceptions;

import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Exception thrown when an executing error occurs.
 */
public final class ExecutingException extends ErrorException {
  private static final long serialVersionUID = -1825998272653185878L;

  /**
   * Constructor.
   *
   * @param state The SQLState for the DiagException.
   * @param defaultMessage A <code>String</code> of the error message.
   * @param errorCode The id of the Exec exception.
   */
  public ExecutingException(DiagState state, String defaultMessage, int errorCode) {
    // Constructors without a position pass -2 for row and column, unlike DSIException, which uses
    // -1.
    super(state, defaultMessage, errorCode, -2, -2);
  }

  /**
   * Constructor.
   *
   * @param state The SQLState for the DiagException.
   * @param errorCode The id of the Exec exception.
   * @param defaultMessage A <code>String</code> of the error message.
   */
  public ExecutingException(DiagState state, int errorCode, String defaultMessage) {
    // This builds the same exception as the constructor above. Only the order of errorCode and
    // defaultMessage differs, so the argument types alone pick the overload.
    super(state, defaultMessage, errorCode, -2, -2);
  }

  public ExecutingException(DiagState state, int componentId, String messageKey, int rowNumber, int columnNumber) {
    super(state, componentId, messageKey, rowNumber, columnNumber);
  }

  public ExecutingException(DiagState state, int componentId, String messageKey, String[] errorParameters) {
    // Without a position, -2 fills row and column here as well.
    super(state, componentId, messageKey, errorParameters, -2, -2);
  }

  public ExecutingException(DiagState state, int componentId, String messageKey, String[] messageParameters, int rowNumber,
      int columnNumber) {
    super(state, componentId, messageKey, messageParameters, rowNumber,
        columnNumber);
  }

  public ExecutingException(DiagState state, String defaultMessage, int errorCode, int rowNumber, int columnNumber) {
    super(state, defaultMessage, errorCode, rowNumber, columnNumber);
  }

}
