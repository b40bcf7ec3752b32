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
    super(state, defaultMessage, errorCode, -2, -2);
  }

  public ExecutingException(DiagState state, int errorCode, String messageKey, int errorParameter1, int errorParameter2) {
    super(state, errorCode, messageKey, errorParameter1, errorParameter2);
  }

  public ExecutingException(DiagState state, int errorCode, String messageKey, String[] errorParameters) {
    super(state, errorCode, messageKey, errorParameters, -2, -2);
  }

  public ExecutingException(DiagState state, int errorCode, String messageKey, String[] messageParameters, int dataExceptionDiagIdentifier2,
      int internalQueryExecutionErrorDiagIdentifier3) {
    super(state, errorCode, messageKey, messageParameters, dataExceptionDiagIdentifier2,
        internalQueryExecutionErrorDiagIdentifier3);
  }

  public ExecutingException(DiagState state, String defaultMessage, int errorCode, int infoType, int infoVal) {
    super(state, defaultMessage, errorCode, infoType, infoVal);
  }

}
