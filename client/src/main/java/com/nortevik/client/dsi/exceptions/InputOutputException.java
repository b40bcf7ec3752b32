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

  /**
   * IOException cannot also extend ErrorException, so the diagnostic is held here, and getMessage
   * and getLocalizedMessage delegate to it.
   */
  private ErrorException m_exception;
  /**
   * This stays 0 until loadMessage loads a message that was not preformatted.
   */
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
   * @param componentId The id of the component the message key belongs to.
   * @param messageKey The key of the error message.
   */
  public InputOutputException(int componentId, String messageKey) {
    m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey);
  }

  public InputOutputException(int componentId, String messageKey, String[] messageParams) {
    m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageParams);
  }

  /**
   * Constructor.
   *
   * @param componentId The id of the component the message key belongs to.
   * @param messageKey The key of the error message.
   * @param cause Original root cause exception.
   */
  public InputOutputException(int componentId, String messageKey, Throwable cause) {
    // Only this constructor records a cause. The others leave getCause returning null.
    super(cause);
    m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey);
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
    // A preformatted message is kept as it is, and the error code then remains 0.
    if (m_exception.hasPreformattedMessage()) {
      return;
    }
    m_exception.loadMessage(messageSource, locale);
    m_errorCode = m_exception.getNativeErrorCode(null, null);
  }
}
