package com.nortevik.client.dsi.exceptions;

import com.nortevik.client.support.IMessageSource;
import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.IOException;
import java.util.Locale;

/**
 * Exception thrown when an IO error occurs.
 */
public class InputOutputException extends IOException {
  private static final long serialVersionUID = 8964924464604877510L;

  private ErrorException m_exception;
  private int m_errorCode = 0;

  /**
   * Constructor.
   *
   * @param message A <code>String</code> of the error message.
   * @param errorCode The id of the IOException.
   */
  public InputOutputException(String message, int errorCode) {
    m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, message, errorCode);
  }

  /**
   * Constructor.
   *
   * @param errorCode The id of the IOException.
   * @param message A <code>String</code> of the error message.
   */
  public InputOutputException(int errorCode, String message) {
    m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, errorCode, message);
  }

  public InputOutputException(int errorCode, String message, String[] messageParams) {
    m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, errorCode, message, messageParams);
  }

  /**
   * Constructor.
   *
   * @param errorCode The id of the IOException.
   * @param message A <code>String</code> of the error message.
   * @param cause Original root cause exception.
   */
  public InputOutputException(int errorCode, String message, Throwable cause) {
    super(cause);
    m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, errorCode, message);
  }

  /**
   * Return the error code for the exception or 0 if a error code hasn't been loaded.
   *
   * @return error code
   */
  public int getErrorCode() {
    return m_errorCode;
  }

  /** {@inheritDoc} */
  @Override
  public String getLocalizedMessage() {
    return m_exception.getLocalizedMessage();
  }

  /** {@inheritDoc} */
  @Override
  public String getMessage() {
    return m_exception.getMessage();
  }

  public void loadMessage(IMessageSource messageSource, Locale locale) {
    if (m_exception.hasPreformattedMessage()) {
      return;
    }
    m_exception.loadMessage(messageSource, locale);
    m_errorCode = m_exception.getNativeErrorCode(null, null);
  }
}
