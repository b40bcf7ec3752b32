/*
 * Adds no behaviour to S41ParameterMetaData; it gives 4.2 statements their own parameter metadata
 * type, built from the parameter metadata list with the logger and warning listener.
 */
package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.dataengine.utilities.ParameterMetadata;
import com.nortevik.client.jdbc.jdbc41.S41ParameterMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;

import java.util.ArrayList;

/**
 * 4.2 extension of S41ParameterMetaData.
 **/
public class S42ParameterMetaData extends S41ParameterMetaData {

  public S42ParameterMetaData(ArrayList<ParameterMetadata> parameterMdList, ILogger logger,
                              IWarningListener warningListener) {

    super(parameterMdList, logger, warningListener);
  }
}
