package com.nortevik.client.dsi.exceptions;

import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Exception thrown when an authentication specification is not valid.
 */
public final class BadAuthException extends ErrorException {
  private static final long serialVersionUID = 5489609470389078613L;

  public BadAuthException(int errorCode, String msgKey) {
    super(DiagState.DIAG_INVALID_AUTH_SPEC, errorCode, msgKey);
  }

  public BadAuthException(int errorCode, String msgKey, String msgParm) {
    super(DiagState.DIAG_INVALID_AUTH_SPEC, errorCode, msgKey, new String[]{msgParm});
  }

  public BadAuthException(int errorCode, String message, String[] messageParams) {
    super(DiagState.DIAG_INVALID_AUTH_SPEC, errorCode, message, messageParams);
  }

  /**
   * Constructor.
   *
   * @param message A <code>String</code> of the error message.
   * @param errorCode The error code.
   */
  public BadAuthException(String message, int errorCode) {
    super(DiagState.DIAG_INVALID_AUTH_SPEC, message, errorCode);
  }

}
