package com.nortevik.client.support;

/**
 * An immutable pair of a key and a value.
 */
public class Pair<K, V>
{
    private final K m_key;

    private final V m_value;

    public Pair(K key, V value)
    {
        m_key = key;
        m_value = value;
    }

    public K key()
    {
        return m_key;
    }

    public V value()
    {
        return m_value;
    }
}
