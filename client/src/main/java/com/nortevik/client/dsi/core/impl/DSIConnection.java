package com.nortevik.client.dsi.core.impl;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IDriver;
import com.nortevik.client.dsi.core.interfaces.IEnvironment;
import com.nortevik.client.dsi.core.utilities.DataAccessApiContext;
import com.nortevik.client.dsi.core.utilities.JdbcContext;
import com.nortevik.client.dsi.core.utilities.ClientInfoData;
import com.nortevik.client.dsi.core.utilities.ConnSettingRequestMap;
import com.nortevik.client.dsi.core.utilities.ConnSettingResponseMap;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.dsi.dataengine.impl.DSISimpleArray;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ClientInfoException;
import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.sql.JDBCType;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base DSI connection: holds the connection properties (19 = autocommit, on by default), the warning listener, the
 * client info properties and their values, and the helpers subclasses use to read and check connection settings.
 */
public abstract class DSIConnection implements IConnection
{
    /** Property key of the autocommit mode (a long: 1 on, 0 off). */
    public static final int AUTOCOMMIT_PROPERTY = 19;

    /** The parent environment. */
    private final IEnvironment m_environment;

    /** The connection properties. */
    private final Map<Integer, Variant> m_properties = new ConcurrentHashMap<Integer, Variant>();

    /** The supported client info properties, by name. */
    private final Map<String, ClientInfoData> m_clientInfoProperties =
        Collections.synchronizedMap(new TreeMap<String, ClientInfoData>(String.CASE_INSENSITIVE_ORDER));

    /** The current client info values, by name. */
    private final Map<String, String> m_clientInfo =
        Collections.synchronizedMap(new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER));

    /** The listener that receives the warnings of this connection. */
    private IWarningListener m_warningListener = null;

    /**
     * @param environment the parent environment.
     * @throws ErrorException if the connection cannot be created.
     */
    protected DSIConnection(IEnvironment environment) throws ErrorException
    {
        m_environment = environment;
        m_properties.put(AUTOCOMMIT_PROPERTY, new Variant(3, Long.valueOf(1L)));
    }

    @Override
    public IArray createArrayOf(String typeName, Object[] elements) throws ErrorException
    {
        // The element type is a JDBC type name (java.sql.JDBCType).
        int type;
        try
        {
            type = JDBCType.valueOf(typeName.trim().toUpperCase(Locale.ROOT)).getVendorTypeNumber();
        }
        catch (IllegalArgumentException e)
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(
                DSIMessageKey.NOT_IMPLEMENTED.name(),
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
        return new DSISimpleArray(elements, new ColumnMetadata(TypeMetadata.createTypeMetadata(type)));
    }

    @Override
    public void reset() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        m_properties.put(AUTOCOMMIT_PROPERTY, new Variant(3, Long.valueOf(1L)));
        doReset();
    }

    @Override
    public Map<String, ClientInfoData> getClientInfoProperties()
    {
        synchronized (m_clientInfoProperties)
        {
            return new TreeMap<String, ClientInfoData>(m_clientInfoProperties);
        }
    }

    @Override
    public Properties getClientInfo()
    {
        Properties props = new Properties();
        synchronized (m_clientInfo)
        {
            props.putAll(m_clientInfo);
        }
        return props;
    }

    /**
     * Declares a client info property the connection supports and sets its value to the default value.
     *
     * @param data the property.
     */
    public void setClientInfoProperty(ClientInfoData data)
    {
        m_clientInfoProperties.put(data.getName(), data);
        if (null != data.getDefaultValue())
        {
            m_clientInfo.put(data.getName(), data.getDefaultValue());
        }
    }

    @Override
    public void setClientInfoProperty(String name, String value) throws ClientInfoException
    {
        if (null == value)
        {
            m_clientInfo.remove(name);
        }
        else
        {
            m_clientInfo.put(name, value);
        }
    }

    @Override
    public Variant getProperty(int key)
    {
        return m_properties.get(key);
    }

    @Override
    public void setProperty(int key, Variant value) throws ErrorException
    {
        m_properties.put(key, value);
    }

    @Override
    public DataAccessApiContext getDataAccessApiContext()
    {
        return new JdbcContext()
        {
        };
    }

    @Override
    public IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    @Override
    public void registerWarningListener(IWarningListener listener)
    {
        m_warningListener = listener;
    }

    @Override
    public ILogger getConnectionLog()
    {
        if (m_environment instanceof DSIEnvironment)
        {
            return ((DSIEnvironment) m_environment).getLog();
        }
        IDriver driver = DSIDriverSingleton.getInstance();
        return (null == driver) ? null : driver.getDriverLog();
    }

    @Override
    public Locale getLocale()
    {
        IDriver driver = DSIDriverSingleton.getInstance();
        return (null == driver) ? Locale.getDefault() : driver.getLocale();
    }

    /**
     * @return the parent environment.
     */
    public IEnvironment getParentEnvironment()
    {
        return m_environment;
    }

    /**
     * Gets an optional connection setting.
     *
     * @param key the setting key.
     * @param requestMap the connection settings.
     * @return the value, or null if the setting is not given.
     */
    protected Variant getOptionalSetting(String key, ConnSettingRequestMap requestMap)
    {
        return requestMap.getProperty(key);
    }

    /**
     * Gets a required connection setting.
     *
     * @param key the setting key.
     * @param requestMap the connection settings.
     * @return the value.
     * @throws ErrorException if the setting is not given or empty.
     */
    protected Variant getRequiredSetting(String key, ConnSettingRequestMap requestMap) throws ErrorException
    {
        Variant value = requestMap.getProperty(key);
        if (isMissing(value))
        {
            throw new ErrorException(
                DiagState.DIAG_GENERAL_ERROR,
                1,
                JDBCMessageKey.REQUIRED_KEYS_MSG.name(),
                new String[] { key });
        }
        return value;
    }

    /**
     * Records an optional setting in the response map when the request does not give it.
     *
     * @param key the setting key.
     * @param requestMap the connection settings.
     * @param responseMap the settings still missing.
     */
    protected void verifyOptionalSetting(
        String key,
        ConnSettingRequestMap requestMap,
        ConnSettingResponseMap responseMap)
    {
        if (isMissing(requestMap.getProperty(key)))
        {
            responseMap.addOptionalSetting(key);
        }
    }

    /**
     * Records a required setting in the response map when the request does not give it.
     *
     * @param key the setting key.
     * @param requestMap the connection settings.
     * @param responseMap the settings still missing.
     */
    protected void verifyRequiredSetting(
        String key,
        ConnSettingRequestMap requestMap,
        ConnSettingResponseMap responseMap)
    {
        if (isMissing(requestMap.getProperty(key)))
        {
            responseMap.addRequiredSetting(key);
        }
    }

    /**
     * Restores driver-specific state when the connection is reset; nothing by default.
     *
     * @throws ErrorException if an error occurs.
     */
    protected void doReset() throws ErrorException
    {
    }

    private static boolean isMissing(Variant value)
    {
        return (null == value) || (null == value.getString()) || value.getString().trim().isEmpty();
    }
}
