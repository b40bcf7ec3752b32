package com.nortevik.client.dsi.exceptions;

import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Exception thrown when an invalid property key is encountered.
 */
public final class BadPropertyKeyException extends ErrorException {
  private static final long serialVersionUID = 1259531785459247757L;

  /**
   * Constructor.
   *
   * @param message A <code>String</code> of the error message.
   * @param errorCode The error code.
   */
  public BadPropertyKeyException(String message, int errorCode) {
    super(DiagState.DIAG_INVALID_ATTR_OPT_IDENT, message, errorCode);
  }

  /**
   * The single messageParam is wrapped in a one-element array, so the message under messageKey
   * should expect exactly one parameter.
   */
  public BadPropertyKeyException(int componentId, String messageKey, String messageParam) {
    super(DiagState.DIAG_INVALID_ATTR_OPT_IDENT, componentId, messageKey, new String[]{messageParam});
  }

}
