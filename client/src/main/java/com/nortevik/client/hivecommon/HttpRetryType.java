/*
 * Holds the default retry values and setting-name postfixes for one kind of HTTP retry, identified
 * by m_httpRetryTypeKey. HttpRetrySettings copies these defaults into each new settings object.
 * Its error messages build setting names by appending a postfix such as TIMEOUT_KEY to the key.
 * Properties can be switched off per type, which drops their postfix from getAllKeyPostfixes.
 */
package com.nortevik.client.hivecommon;

import java.util.ArrayList;

public class HttpRetryType {
    public static final String TIMEOUT_KEY = "Timeout";
    public static final String MAX_RETRY_TIME_KEY = "MaxRetryTime";
    public static final String MIN_RETRY_INTEVAL_KEY = "MinRetryInterval";
    public static final String INCREASE_RETRY_INTEVAL_AFTER_EACH_RETRY_KEY = "IncreaseRetryIntervalAfterEachRetry";
    public static final String OVERRIDE_RETRY_AFTER_TIME_KEY = "OverrideRetryAfterTime";
    public static final String CODE_RANGES_KEY = "CodeRanges";

    public String m_httpRetryTypeKey;
    public int m_defaultTimeout;
    public int m_defaultMinRetryInterval;
    public boolean m_defaultIncreaseRetryIntervalAfterEachRetry;
    public boolean m_defaultOverrideRetryAfterTime;
    public int m_defaultMaxRetryTime;
    public WholeNumberIntervalList m_defaultCodeRanges;
    public ArrayList<String> m_defaultNonRetryApiList;
    public ArrayList<String> m_defaultNonRetryQueryList;

    /**
     * Starts empty, so all six postfixes are enabled until disableProperty is called; entries are
     * compared by String equality, and adding a name twice changes nothing in the checks.
     */
    public ArrayList<String> m_disabledProperties;

    public HttpRetryType(
            String key,
            int defaultMaxRetryTime,
            int defaultMinRetryInterval,
            int defaultTimeout,
            boolean defaultIncreaseRetryIntervalAfterEachRetry,
            boolean defaultOverrideRetryAfterTime,
            WholeNumberIntervalList defaultCodeRanges,
            ArrayList<String> defaultNonRetryApiList,
            ArrayList<String> defaultNonRetryQueryList
    ) {
        m_httpRetryTypeKey = key;
        m_defaultTimeout = defaultTimeout;
        m_defaultMinRetryInterval = defaultMinRetryInterval;
        m_defaultIncreaseRetryIntervalAfterEachRetry = defaultIncreaseRetryIntervalAfterEachRetry;
        m_defaultMaxRetryTime = defaultMaxRetryTime;
        m_defaultOverrideRetryAfterTime = defaultOverrideRetryAfterTime;
        m_defaultCodeRanges = defaultCodeRanges;
        m_defaultNonRetryApiList = defaultNonRetryApiList;
        m_defaultNonRetryQueryList = defaultNonRetryQueryList;

        m_disabledProperties = new ArrayList<>();
    }

    public void disableProperty(String property) {
        m_disabledProperties.add(property);
    }

    /**
     * Returns a new list in a fixed order: Timeout, MaxRetryTime, MinRetryInterval,
     * IncreaseRetryIntervalAfterEachRetry, OverrideRetryAfterTime, CodeRanges. Disabled entries
     * are left out, and disabled names that are not among these six have no effect here.
     */
    public ArrayList<String> getAllKeyPostfixes() {
        ArrayList<String> allKeyPostfixes = new ArrayList<>();
        if (!m_disabledProperties.contains(TIMEOUT_KEY)) {
            allKeyPostfixes.add(TIMEOUT_KEY);
        }
        if (!m_disabledProperties.contains(MAX_RETRY_TIME_KEY)) {
            allKeyPostfixes.add(MAX_RETRY_TIME_KEY);
        }
        if (!m_disabledProperties.contains(MIN_RETRY_INTEVAL_KEY)) {
            allKeyPostfixes.add(MIN_RETRY_INTEVAL_KEY);
        }
        if (!m_disabledProperties.contains(INCREASE_RETRY_INTEVAL_AFTER_EACH_RETRY_KEY)) {
            allKeyPostfixes.add(INCREASE_RETRY_INTEVAL_AFTER_EACH_RETRY_KEY);
        }
        if (!m_disabledProperties.contains(OVERRIDE_RETRY_AFTER_TIME_KEY)) {
            allKeyPostfixes.add(OVERRIDE_RETRY_AFTER_TIME_KEY);
        }
        if (!m_disabledProperties.contains(CODE_RANGES_KEY)) {
            allKeyPostfixes.add(CODE_RANGES_KEY);
        }
        return allKeyPostfixes;
    }

    /**
     * Accepts any string, not only the six postfixes; any name never passed to disableProperty
     * counts as enabled.
     */
    public boolean isPropertyEnabled(String property) {
        return !m_disabledProperties.contains(property);
    }
}
