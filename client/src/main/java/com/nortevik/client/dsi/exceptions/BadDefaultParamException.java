/*
 * Builds an ErrorException tagged with the invalid-default-parameter diagnostic state. It carries
 * the row and column of the offending value, together with either a localized message key or a
 * ready message text.
 */
package com.nortevik.client.dsi.exceptions;

import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Exception thrown when a DefaultParam is not valid.
 */
public final class BadDefaultParamException extends ErrorException {
  private static final long serialVersionUID = 7200216309316498576L;

  /**
   * The message key is fixed to INVALID_PUSHED_DEFAULT_PARAM; only the component id and the
   * position vary.
   */
  public BadDefaultParamException(int componentId, int rowNumber, int columnNumber) {
    super(DiagState.DIAG_INVALID_DFLT_PARAM, componentId, DSIMessageKey.INVALID_PUSHED_DEFAULT_PARAM.name(), rowNumber,
        columnNumber);
  }

  /**
   * Constructor.
   */
  public BadDefaultParamException(String message, int errorCode, int rowNumber, int columnNumber) {
    super(DiagState.DIAG_INVALID_DFLT_PARAM, message, errorCode, rowNumber, columnNumber);
  }

}
