package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.dsi.dataengine.utilities.ParameterMetadata;
import com.nortevik.client.jdbc.common.SParameterMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;

import java.util.ArrayList;

/**
 * JDBC 4.1 ParameterMetaData implementation.
 */
public class S41ParameterMetaData extends SParameterMetaData {
    /**
     * Initializes a new instance of the S41ParameterMetaData class.
     *
     * @param parameters Data engine parameter metadata list.
     * @param log        The log writer.
     */
    public S41ParameterMetaData(ArrayList<ParameterMetadata> parameters, ILogger log, IWarningListener warningListener) {
        // All behaviour is inherited; this subclass only supplies the JDBC 4.1 type around the
        // data engine parameter list.
        super(parameters, log, warningListener);
    }
}
