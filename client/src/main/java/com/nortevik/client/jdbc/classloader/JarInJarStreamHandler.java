/*
 * URL stream handler that opens each URL given to it as a new JarInJarConnection.
 */
package com.nortevik.client.jdbc.classloader;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class JarInJarStreamHandler extends URLStreamHandler {

  @Override
  protected URLConnection openConnection(URL u) throws IOException {
    return new JarInJarConnection(u);
  }
}
