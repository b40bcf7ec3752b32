package com.nortevik.client.jdbc.classloader;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class JarInJarStreamHandlerFactory implements URLStreamHandlerFactory {
  private final URLStreamHandlerFactory m_delegate;

  /**
   * Create a handler factory for the sbprotocol scheme.
   */
  public JarInJarStreamHandlerFactory() {
    this(null);
  }

  /**
   * Create a handler factory for the sbprotocol scheme that delegates to the specified factory.
   * @param delegate
   *          The factory used for all other protocols, or null.
   */
  public JarInJarStreamHandlerFactory(URLStreamHandlerFactory delegate) {
    m_delegate = delegate;
  }

  @Override
  public URLStreamHandler createURLStreamHandler(String protocol) {
    // Only the sbprotocol scheme is handled here; other protocols go to the delegate, when one is
    // set.
    if ("sbprotocol".equals(protocol)) {
      return new JarInJarStreamHandler();
    } else if (m_delegate != null) {
      return m_delegate.createURLStreamHandler(protocol);
    }
    // With no handler here, null lets the JVM use its built-in handler for the protocol.
    return null;
  }
}
