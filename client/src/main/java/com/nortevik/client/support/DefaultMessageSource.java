package com.nortevik.client.support;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The driver's message source: one {@code .properties} resource bundle per component, looked up with
 * {@link ResourceBundle#getBundle(String, Locale, ClassLoader)} (so {@code <base>_<locale>.properties} files
 * localize it) and formatted with {@link MessageFormat} (write a single quote as {@code ''}).
 * <p>
 * Layout: a component registered with base name {@code a.b.messages} reads the classpath resource
 * {@code a/b/messages.properties}. Built-in components, registered by the constructor:
 * 1 JDBC ({@value #JDBC_BUNDLE}) and 2 DSI ({@value #DSI_BUNDLE}). Other components are added with
 * {@link #registerMessages(String, int, String)} (101 Hive, 105 common JDBC, 7 SQL engine, ...).
 * <p>
 * Texts: {@code KEY=[Vendor][Component](native code) Text with {0} parameters.} A text that does not start with
 * {@code [} gets the prefix {@code [vendor][component name]} added, so {@code KEY=(10060) Connection has been closed.}
 * becomes {@code [Databricks][JDBC](10060) Connection has been closed.} The native error code stays in the first
 * parentheses, where ExceptionConverter and ErrorException read it. A key no bundle holds is returned as it is
 * (it may be a literal text), followed by its parameters if any.
 */
public class DefaultMessageSource implements IMessageSource
{
    /** Bundle base name of component 1 (JDBC). */
    public static final String JDBC_BUNDLE = "com.nortevik.client.exceptions.messages";

    /** Bundle base name of component 2 (DSI). */
    public static final String DSI_BUNDLE = "com.nortevik.client.dsi.messages";

    private final Map<Integer, String[]> m_components = new ConcurrentHashMap<Integer, String[]>();

    private volatile String m_vendorName = "Databricks";

    /**
     * Creates the source with components 1 (JDBC) and 2 (DSI) registered.
     */
    public DefaultMessageSource()
    {
        registerMessages(JDBC_BUNDLE, 1, "JDBC");
        registerMessages(DSI_BUNDLE, 2, "DSI");
    }

    @Override
    public void registerMessages(String bundleBaseName, int componentId, String componentName)
    {
        m_components.put(componentId, new String[] { bundleBaseName, componentName });
    }

    @Override
    public void setVendorName(String vendorName)
    {
        m_vendorName = vendorName;
    }

    @Override
    public String loadMessage(Locale locale, int componentId, String key, Object... params)
    {
        return loadMessage(locale, componentId, key, true, true, params);
    }

    @Override
    public String loadMessage(
        Locale locale,
        int componentId,
        String key,
        boolean withPrefix,
        boolean withNativeCode,
        Object... params)
    {
        String[] component = m_components.get(componentId);
        String text = (null == component || null == key) ? null : lookUp(component[0], locale, key);
        if (null == text)
        {
            return (null == params || 0 == params.length) ? key : key + " " + Arrays.toString(params);
        }
        if (!text.startsWith("["))
        {
            text = "[" + m_vendorName + "][" + component[1] + "]" + text;
        }
        if (!withPrefix)
        {
            while (text.startsWith("[") && text.indexOf(']') > 0)
            {
                text = text.substring(text.indexOf(']') + 1);
            }
        }
        if (!withNativeCode)
        {
            text = text.replaceFirst("\\(-?\\d+\\)\\s*", "");
        }
        Locale loc = (null == locale) ? Locale.getDefault() : locale;
        return new MessageFormat(text, loc).format((null == params) ? new Object[0] : params);
    }

    private static String lookUp(String baseName, Locale locale, String key)
    {
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle(
                baseName,
                (null == locale) ? Locale.getDefault() : locale,
                DefaultMessageSource.class.getClassLoader());
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }
}
