package com.nortevik.client.support;

import java.util.Locale;

/**
 * Source of the driver's localized messages, looked up by component id and key and formatted with
 * {@link java.text.MessageFormat}. See {@link DefaultMessageSource} for the bundle layout.
 */
public interface IMessageSource
{
    /**
     * @param locale the locale, may be null (default locale).
     * @param componentId the component whose bundle holds the key (1 JDBC, 2 DSI, 7 SQL engine, 101 Hive, ...).
     * @param key the message key (or a literal text, returned unchanged when no bundle has it).
     * @param params the message parameters.
     * @return the formatted message, e.g. "[Databricks][JDBC](10060) Connection has been closed."
     */
    String loadMessage(Locale locale, int componentId, String key, Object... params);

    /**
     * Like {@link #loadMessage(Locale, int, String, Object...)}, optionally without parts of the text.
     *
     * @param withPrefix false to leave out the leading "[vendor][component]" part.
     * @param withNativeCode false to leave out the "(native error code)" part.
     */
    String loadMessage(Locale locale, int componentId, String key, boolean withPrefix, boolean withNativeCode,
        Object... params);

    /**
     * Registers the bundle of a component.
     *
     * @param bundleBaseName the resource bundle base name, e.g. "com.nortevik.client.hivecommon.core.messages".
     * @param componentId the component id.
     * @param componentName the name shown in the "[vendor][component]" prefix of texts that carry none.
     */
    void registerMessages(String bundleBaseName, int componentId, String componentName);

    /**
     * @param vendorName the vendor shown in the "[vendor][component]" prefix of texts that carry none.
     */
    void setVendorName(String vendorName);
}
