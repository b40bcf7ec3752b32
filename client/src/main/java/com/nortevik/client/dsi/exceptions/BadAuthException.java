package com.nortevik.client.dsi.exceptions;

import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Exception thrown when an authentication specification is not valid.
 */
public final class BadAuthException extends ErrorException {
  private static final long serialVersionUID = 5489609470389078613L;

  public BadAuthException(int componentId, String msgKey) {
    super(DiagState.DIAG_INVALID_AUTH_SPEC, componentId, msgKey);
  }

  public BadAuthException(int componentId, String msgKey, String msgParm) {
    // A single parameter is wrapped in a one-element array, which matches the array constructor
    // called with one entry.
    super(DiagState.DIAG_INVALID_AUTH_SPEC, componentId, msgKey, new String[]{msgParm});
  }

  public BadAuthException(int componentId, String messageKey, String[] messageParams) {
    super(DiagState.DIAG_INVALID_AUTH_SPEC, componentId, messageKey, messageParams);
  }

  /**
   * Constructor.
   *
   * @param message A <code>String</code> of the error message.
   * @param errorCode The error code.
   */
  public BadAuthException(String message, int errorCode) {
    // Every constructor reports DIAG_INVALID_AUTH_SPEC. This one takes literal text and a code
    // instead of a component's message key.
    super(DiagState.DIAG_INVALID_AUTH_SPEC, message, errorCode);
  }

}
