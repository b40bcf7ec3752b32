package com.nortevik.client.jdbc.classloader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A connection to a sbprotocol URL: sbprotocol:/path reads the resource at path of the driver's class loader
 * (a jar held in the driver's jar, for one).
 */
public class JarInJarConnection extends URLConnection {
  private InputStream m_stream;

  public JarInJarConnection(URL url) {
    super(url);
  }

  /**
   * @throws FileNotFoundException if the driver's class loader has no resource at the URL's path.
   */
  @Override
  public void connect() throws IOException {
    if (!connected) {
      String path = url.getPath().startsWith("/") ? url.getPath().substring(1) : url.getPath();
      m_stream = JarInJarConnection.class.getClassLoader().getResourceAsStream(path);
      if (null == m_stream) {
        throw new FileNotFoundException(url.toString());
      }
      connected = true;
    }
  }

  @Override
  public InputStream getInputStream() throws IOException {
    connect();
    return m_stream;
  }
}
