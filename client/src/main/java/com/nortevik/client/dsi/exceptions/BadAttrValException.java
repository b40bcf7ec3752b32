package com.nortevik.client.dsi.exceptions;

import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Exception thrown when an invalid attribute value is encountered.
 */
public final class BadAttrValException extends ErrorException {
  /**
   * Kept fixed so serialized instances stay readable while the class's serial form does not
   * change.
   */
  private static final long serialVersionUID = -7030180004437025106L;

  /**
   * Constructor.
   *
   * @param message A <code>String</code> of the error message.
   * @param errorCode The error code.
   */
  public BadAttrValException(String message, int errorCode) {
    // Every constructor reports DIAG_INVALID_ATTR_VAL. They differ only in the message source:
    // literal text with a code, or a component's message key with parameters.
    super(DiagState.DIAG_INVALID_ATTR_VAL, message, errorCode);
  }

  public BadAttrValException(int componentId, String messageKey, String[] messageParams) {
    super(DiagState.DIAG_INVALID_ATTR_VAL, componentId, messageKey, messageParams);
  }

}
