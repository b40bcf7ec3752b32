/*
 * An unchecked DSI exception that declares only the implicit no-argument constructor.
 */
package com.nortevik.client.dsi.exceptions;

/**
 * Unchecked DSI exception.
 */
public class DSIRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 5553666184193346206L;

}
