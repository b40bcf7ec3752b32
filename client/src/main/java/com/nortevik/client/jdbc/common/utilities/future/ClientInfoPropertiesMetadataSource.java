package com.nortevik.client.jdbc.common.utilities.future;

import com.nortevik.client.dsi.core.utilities.ClientInfoData;
import com.nortevik.client.support.IWarningListener;

import java.util.Map;

/**
 * The rows of DatabaseMetaData.getClientInfoProperties() for the future metadata: the plain source, whose rows
 * raise no warnings.
 */
public class ClientInfoPropertiesMetadataSource
    extends com.nortevik.client.jdbc.common.utilities.ClientInfoPropertiesMetadataSource
{
    /**
     * @param properties      the client info properties of the connection, by name.
     * @param warningListener the connection's warning listener.
     */
    public ClientInfoPropertiesMetadataSource(Map<String, ClientInfoData> properties, IWarningListener warningListener)
    {
        super(properties);
        registerWarningListener(warningListener);
    }
}
