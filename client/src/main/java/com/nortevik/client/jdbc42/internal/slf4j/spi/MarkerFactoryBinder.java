/*
 * Interface for binders that supply an IMarkerFactory and a string form of that factory.
 */
package com.nortevik.client.jdbc42.internal.slf4j.spi;

import com.nortevik.client.jdbc42.internal.slf4j.IMarkerFactory;

public interface MarkerFactoryBinder {

  public IMarkerFactory getMarkerFactory();
  
  public String getMarkerFactoryClassStr();
}
