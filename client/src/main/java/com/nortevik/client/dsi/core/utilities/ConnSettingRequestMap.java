package com.nortevik.client.dsi.core.utilities;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Class for holding and representing connection setting requests with the intent of safely logging the request (e.g.
 * hiding password from the user). The request is stored in a TreeMap to ensure consistent ordering.
 *
 * <P>Keys labelled as "pwd", "pass", "password" are always hidden. Keys labelled 'user', 'username', etc. are hidden
 * by default; once hidden keys are added using {@link #addHiddenKey(String)} or set using
 * {@link #setHiddenKey(String[])}, those keys are hidden instead of the default username keys.
 */
public class ConnSettingRequestMap
{
    /** Set containing the default set of hidden password keys */
    private static final Set<String> s_defaultPasswordKeys;
    /** Set containing the default set of hidden username keys */
    private static final Set<String> s_defaultUsernameKeys;
    /** Static dummyValue that replaces hidden values */
    private static final Variant s_dummyValue;

    static
    {
        // Case-insensitive, so "PWD" or "Password" match too; these keys are hidden whether or not
        // the hidden keys were overridden.
        s_defaultPasswordKeys = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        s_defaultPasswordKeys.add("pwd");
        s_defaultPasswordKeys.add("pass");
        s_defaultPasswordKeys.add("password");

        // Used only until addHiddenKey, or setHiddenKey with a non-null array, replaces them.
        s_defaultUsernameKeys = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        s_defaultUsernameKeys.add("u_id");
        s_defaultUsernameKeys.add("uid");
        s_defaultUsernameKeys.add("user");
        s_defaultUsernameKeys.add("user_name");
        s_defaultUsernameKeys.add("username");

        try
        {
            // Any failure building the placeholder is rethrown unchecked, so the class fails to
            // initialize.
            s_dummyValue = new Variant(0, "****");
        }
        catch (final Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Map containing the setting requests */
    private final TreeMap<String, Variant> m_map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** Set containing the hidden keys */
    private final Set<String> m_hiddenKeys = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    /** Cached string representation of the Map. Null when it has to be rebuilt. */
    private String m_stringRepr = null;

    /**
     * Tracking boolean used to determine which default hidden keys to use. When false, the defaults are hard coded. When
     * true, the defaults are {@link #m_hiddenKeys}.
     */
    private boolean m_defaultHiddenKeysOverridden = false;

    /**
     * Returns true if the request contains a request for the key. Otherwise false
     *
     * @param key
     *            Key to check for
     * @return True if the settings map contains a request for the key. Otherwise false.
     */
    public boolean containsKey(final String key)
    {
        // Lookup ignores case: "USER" finds an entry stored as "user".
        return m_map.containsKey(key);
    }

    /**
     * Returns an iterator for the keys currently requested.
     *
     * @return An Iterator for the keys currently requested.
     */
    public Iterator<String> getKeysIterator()
    {
        return m_map.keySet().iterator();
    }

    /**
     * Retrieves the associated value with the setting key.
     *
     * @param name
     *            Name of the expected setting
     *
     * @return The property value for key if present in map. Otherwise null.
     */
    public Variant getProperty(final String name)
    {
        return m_map.get(name);
    }

    /**
     * Sets a key-value pair in the map of requested settings
     *
     * @param key
     *            Name of the setting
     * @param value
     *            Value of the setting
     */
    public void setProperty(final String key, final Variant value)
    {
        // A null key or value throws NullPointerException before the map changes. A key differing
        // only in case replaces the value but keeps the earlier spelling.
        m_map.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
        m_stringRepr = null; // Ensure old representation is cleared
    }

    /**
     * Adds an additional key to {@link #m_hiddenKeys}. This has no effect if a key is already present.
     *
     * @param key
     *            Key to hide
     *
     * @return A reference to this
     */
    public ConnSettingRequestMap addHiddenKey(final String key)
    {
        m_hiddenKeys.add(Objects.requireNonNull(key));
        // Adding even one key drops all default username keys, so "user" is shown unless added as
        // well.
        m_defaultHiddenKeysOverridden = true;
        m_stringRepr = null; // Ensure that the previous output is cleared on next toString() call.
        return this;
    }

    /**
     * Clears previous hidden keys and explicitly sets list of hidden keys to the provided array of hidden keys. In
     * particular, {@link #m_defaultHiddenKeysOverridden} is set to true if hidden keys is non-null. Otherwise it is
     * false.
     *
     * @param hiddenKeys
     *            Sets the array of hidden keys to be this set. If null, the default hidden keys are used again.
     *
     * @return A reference to this
     */
    public ConnSettingRequestMap setHiddenKey(final String... hiddenKeys)
    {
        // Cleared before the null check, so passing null also discards earlier custom keys.
        m_hiddenKeys.clear();
        m_stringRepr = null; // Ensure that the previous output is cleared on next toString() call.
        if (hiddenKeys != null)
        {
            m_hiddenKeys.addAll(Arrays.asList(hiddenKeys));
            // An empty array still counts as an override: no username keys are hidden, only the
            // password keys.
            m_defaultHiddenKeysOverridden = true;
        }
        else
            m_defaultHiddenKeysOverridden = false;

        return this;
    }

    @Override
    public String toString()
    {
        // Built lazily. Every mutator resets the cache to null, so it never reflects stale
        // settings or hidden keys.
        if (m_stringRepr == null)
            constructStringRepr();

        return m_stringRepr;
    }

    /**
     * Determines if a key should be hidden in the output message
     *
     * @param key
     *            Key to check
     *
     * @return True if the key belongs to a password or is one of the hidden keys in use. False otherwise
     */
    private boolean isHiddenKey(final String key)
    {
        // The override swaps only the username set. Password keys stay hidden in every mode.
        return s_defaultPasswordKeys.contains(key)
            || (m_defaultHiddenKeysOverridden ? m_hiddenKeys : s_defaultUsernameKeys).contains(key);
    }

    /**
     * Constructs a string representation of the request that safely hides non-public information.
     */
    private void constructStringRepr()
    {
        /* Shallow clones the map to avoid modifying the original when replacing password values - {password=****}. */
        final Map<String, Variant> clone = (Map<String, Variant>) m_map.clone();
        // replaceAll runs on the clone, so the values held in m_map are never replaced by the
        // placeholder.
        clone.replaceAll((k, v) -> (isHiddenKey(k)) ? s_dummyValue : v);

        // Entries print in case-insensitive key order, e.g. {Host=..., pwd=****, user=****}.
        m_stringRepr = clone.toString();
    }
}
