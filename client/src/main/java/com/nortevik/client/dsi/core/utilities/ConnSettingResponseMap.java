package com.nortevik.client.dsi.core.utilities;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * The answer of a DSI connection to a connection setting request: the required and the optional settings that
 * the request does not hold yet. Keys are case-insensitive and kept in order.
 */
public class ConnSettingResponseMap
{
    /** The missing required settings. */
    private final Set<String> m_required = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    /** The missing optional settings. */
    private final Set<String> m_optional = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Records a required setting that is missing.
     *
     * @param key the setting key.
     */
    public void addRequiredSetting(String key)
    {
        m_required.add(key);
    }

    /**
     * Records an optional setting that is not given.
     *
     * @param key the setting key.
     */
    public void addOptionalSetting(String key)
    {
        m_optional.add(key);
    }

    /**
     * @return the missing required settings.
     */
    public Set<String> getRequiredSettings()
    {
        return Collections.unmodifiableSet(m_required);
    }

    /**
     * @return the optional settings that are not given.
     */
    public Set<String> getOptionalSettings()
    {
        return Collections.unmodifiableSet(m_optional);
    }
}
