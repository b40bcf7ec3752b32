package com.nortevik.client.jdbc.common.utilities;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A case-insensitive String to (1-based) integer index map.
 *
 */
public final class NameToIndexMap
{
  private final String[] m_names;

  /**
   * Parallel to m_names: m_indices[i] is the index for m_names[i].
   */
  private final int[] m_indices;

  private NameToIndexMap(final SortedMap<String, Integer> nameToIndexMap)
  {
    // Note that m_names is guaranteed to be sorted and free of duplicates, since it was created from a sorted map
    m_names = new String[nameToIndexMap.size()];
    m_indices = new int[nameToIndexMap.size()];
    int i = 0;
    for (Map.Entry<String, Integer> entry : nameToIndexMap.entrySet()) {
      m_names[i] = entry.getKey();
      m_indices[i] = entry.getValue();
      i++;
    }
  }

  private static <T> SortedMap<String, Integer> listToMap(List<? extends T> list, NameGetter<T> nameGetter)
  {
    SortedMap<String, Integer> nameToIndexMap = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
    for (int i = 0; i < list.size(); ++i) {
      String name = nameGetter.getName(list.get(i));
      // Note that the first matching column is always returned
      if (name != null && !nameToIndexMap.containsKey(name)) {
        // Stored 1-based so that 0 can mean no match; for example, the third element maps to 3.
        nameToIndexMap.put(name, i + 1);
      }
    }
    return nameToIndexMap;
  }

  public interface NameGetter<T>
  {
    String getName(T element);
  }

  public <T> NameToIndexMap(final List<? extends T> list, NameGetter<T> nameGetter)
  {
    this(listToMap(list, nameGetter));
  }

  public int getIndex(final String name)
  {
    // Works only because m_names was sorted with this same case-insensitive comparator; using a
    // different comparator here or in listToMap breaks lookups.
    int i = Arrays.binarySearch(m_names, name, String.CASE_INSENSITIVE_ORDER);
    // Sentinel value of 0 on no match:
    return i < 0 ? 0 : m_indices[i];
  }
}
